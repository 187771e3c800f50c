/*
 * Holds a button and the ConstraintLayout that contains it, tagged with a variant number that
 * callers pass in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonLayoutBinding {
    // Which layout this binding was built for
    public final int variant;
    public final ConstraintLayout rootLayout;
    public final Button button;

    public ButtonLayoutBinding(ConstraintLayout parent, Button button, int variant) {
        this.variant = variant;
        this.rootLayout = parent;
        this.button = button;
    }

    /**
     * Both branches return rootLayout, so every variant, including unknown ones, gets the same
     * root.
     */
    public View getRoot() {
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }
}
