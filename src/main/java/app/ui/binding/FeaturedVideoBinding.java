/*
 * Inflates the featured-video item and binds its image, artist and title views under a
 * ConstraintLayout root. If a required view is missing, inflate reports the missing ID and returns
 * null. Two constructors differ only in the order of their ImageView and TextView parameters, and
 * that order decides the variant.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import errors.ErrorReporter;

import me.obratix.obratix.R;

public final class FeaturedVideoBinding implements ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final ConstraintLayout rootLayout;
    public final ImageView image;
    public final TextView artist;
    public final TextView title;

    /**
     * With the ImageView second, this constructor sets variant 1.
     */
    public FeaturedVideoBinding(
            ConstraintLayout root,
            ImageView image,
            TextView artist,
            TextView title) {
        this.variant = 1;
        this.rootLayout = root;
        this.image = image;
        this.artist = artist;
        this.title = title;
    }

    @Override
    public View getRoot() {
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }

    /**
     * With the TextView second, this constructor sets variant 0. inflate uses this form.
     */
    public FeaturedVideoBinding(
            ConstraintLayout rootLayout,
            TextView artist,
            ImageView image,
            TextView title) {
        this.variant = 0;
        this.rootLayout = rootLayout;
        this.artist = artist;
        this.image = image;
        this.title = title;
    }

    public static FeaturedVideoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Passing false means parent is used only for layout parameters, and the caller must
        // attach the returned root itself.
        View root = inflater.inflate(R.layout.item_featured_video, parent, false);
        // id always holds the view being looked up, so the report names the first missing one. For
        // example, if the artist is found but the image is not, id is featured_video_image when
        // the loop of checks stops.
        int id = R.id.featured_video_artist;
        TextView artist = (TextView) ViewBindings.findChildViewById(root, R.id.featured_video_artist);
        if (artist != null) {
            id = R.id.featured_video_image;
            ImageView image = (ImageView) ViewBindings.findChildViewById(root, R.id.featured_video_image);
            if (image != null) {
                id = R.id.featured_video_title;
                TextView title = (TextView) ViewBindings.findChildViewById(root, R.id.featured_video_title);
                if (title != null) {
                    // The call matches the variant-0 constructor because its arguments are in
                    // artist, image, title order.
                    return new FeaturedVideoBinding((ConstraintLayout) root, artist, image, title);
                }
            }
        }
        // Callers get null after the report and must check for it before using the binding.
        String missingId = root.getResources().getResourceName(id);
        ErrorReporter.report("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
