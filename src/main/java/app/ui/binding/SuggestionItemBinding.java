/*
 * Binds a suggestion row: a ConstraintLayout root and its title text view. bind checks for the
 * title and, if it is absent, reports the missing resource name and returns null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import errors.ErrorReporter;

import me.obratix.obratix.R;

public final class SuggestionItemBinding implements androidx.viewbinding.ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final ConstraintLayout rootLayout;
    public final TextView title;

    public SuggestionItemBinding(ConstraintLayout root, TextView title, int variant) {
        this.variant = variant;
        this.rootLayout = root;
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
     * The title is found with ViewBindings.findChildViewById among rootView's descendants. The row
     * itself must be a ConstraintLayout, or the cast below throws.
     */
    public static SuggestionItemBinding bind(View rootView) {
        TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.suggestion_title);
        if (textView != null) {
            return new SuggestionItemBinding((ConstraintLayout) rootView, textView, 0);
        } else {
            // The numeric ID is turned into its resource name, so the report is readable.
            int missingId = R.id.suggestion_title;
            String missingId2 = rootView.getResources().getResourceName(missingId);
            ErrorReporter.report("Missing required view with ID: ".concat(missingId2));
            // Callers must handle null, because no binding is built without the title.
            return null;
        }
    }
}
