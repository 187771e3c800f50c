package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Binds a FrameLayout root holding one ProgressBar. The caller supplies the variant.
 */
public final class ProgressFrameBinding implements x5.a_2 {
    // Which layout this binding was built for
    public final int variant;
    public final FrameLayout rootLayout;
    public final ProgressBar progressBar;

    public ProgressFrameBinding(FrameLayout root, ProgressBar progress, int variant) {
        this.variant = variant;
        this.rootLayout = root;
        this.progressBar = progress;
    }

    @Override
    public View getRoot() {
        // Every variant returns rootLayout, so variant never changes the root.
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }
}
