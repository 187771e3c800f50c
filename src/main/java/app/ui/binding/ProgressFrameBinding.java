/*
 * Binds a FrameLayout root and the ProgressBar inside it, tagged with a variant number.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class ProgressFrameBinding implements androidx.viewbinding.ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final FrameLayout rootLayout;
    public final ProgressBar progressBar;

    public ProgressFrameBinding(FrameLayout root, ProgressBar progress, int variant) {
        this.variant = variant;
        this.rootLayout = root;
        this.progressBar = progress;
    }

    /** Binds a layout whose root FrameLayout holds the ProgressBar progressBar. */
    public static ProgressFrameBinding bind(View view) {
        // The view must itself be a FrameLayout, or the cast throws ClassCastException. If no
        // progressBar child exists, progressBar is null, and bind always sets variant 0.
        return new ProgressFrameBinding((FrameLayout) view, view.findViewById(me.obratix.obratix.R.id.progressBar), 0);
    }

    @Override
    public View getRoot() {
        // Both branches return rootLayout, so the variant does not change the root.
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }
}
