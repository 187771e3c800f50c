/*
 * Holds an ImageView and its ConstraintLayout root, and exposes the root for the ViewBinding
 * interface.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ImageCardBinding implements androidx.viewbinding.ViewBinding {
    public final ConstraintLayout rootLayout;
    public final ImageView imageView;

    public ImageCardBinding(ConstraintLayout root, ImageView imageView) {
        this.rootLayout = root;
        this.imageView = imageView;
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
