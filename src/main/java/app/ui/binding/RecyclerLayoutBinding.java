package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds a LinearLayout root holding one RecyclerView. The caller supplies the variant.
 */
public final class RecyclerLayoutBinding implements x5.a_2 {
    // Which layout this binding was built for
    public final int variant;
    public final LinearLayout rootLayout;
    public final RecyclerView list;

    public RecyclerLayoutBinding(LinearLayout root, RecyclerView listView, int variant) {
        this.variant = variant;
        this.rootLayout = root;
        this.list = listView;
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
