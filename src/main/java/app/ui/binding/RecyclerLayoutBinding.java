/*
 * Binds a LinearLayout that holds a RecyclerView, either from a caller-built pair or by inflating
 * layout_recycler as variant 0.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import me.obratix.obratix.R;

public final class RecyclerLayoutBinding implements androidx.viewbinding.ViewBinding {
    // Which layout this binding was built for
    public final int variant;
    public final LinearLayout rootLayout;
    public final RecyclerView list;

    /**
     * The variant comes from the caller. Only inflate fixes it at 0.
     */
    public RecyclerLayoutBinding(LinearLayout root, RecyclerView listView, int variant) {
        this.variant = variant;
        this.rootLayout = root;
        this.list = listView;
    }

    /** Inflates a list alone (layout_recycler) as variant 0. */
    public static RecyclerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflated root must be a LinearLayout, or the cast throws ClassCastException.
        View root = inflater.inflate(R.layout.layout_recycler, parent, attachToParent);
        // If the layout lacks recycler_layout_list, list is null, because this lookup is not
        // checked.
        return new RecyclerLayoutBinding((LinearLayout) root, root.findViewById(R.id.recycler_layout_list), 0);
    }

    @Override
    public View getRoot() {
        // Both branches return rootLayout, so every variant shares one root.
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }
}
