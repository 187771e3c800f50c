/*
 * Stand-in for the DiscreteScrollView carousel (com.yarolegovich:discrete-scrollview is not served):
 * a horizontal RecyclerView that snaps one item to the centre, tells its listeners which item is
 * current once a scroll settles, and lets a transformer scale the items by their distance from the
 * centre. The infinite wrapper (support.InfiniteAdapter) and the listener (support.ViewBinder) are
 * the first commit's own.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

import support.ViewBinder;

public class DiscreteScrollView extends RecyclerView {
    private final DiscreteScrollLayoutManager layoutManager;
    private final List<ViewBinder> itemChangedListeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private DiscreteScrollItemTransformer transformer;
    private int notifiedPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new DiscreteScrollLayoutManager(context);
        // setLayoutManager is not overridden, so this manager can be swapped for another; the
        // library's view throws if any other layout manager is set.
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) notifyCurrentItem();
            }
        });
    }

    public DiscreteScrollLayoutManager getDiscreteLayoutManager() {
        return layoutManager;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    /**
     * Listeners are the app's ViewBinder, handed the centred holder and its position; the
     * library's own listeners implement onCurrentItemChanged instead.
     */
    public void addOnItemChangedListener(ViewBinder listener) {
        itemChangedListeners.add(listener);
    }

    public void removeOnItemChangedListener(ViewBinder listener) {
        itemChangedListeners.remove(listener);
    }

    public int getCurrentItem() {
        return layoutManager.currentPosition;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        notifyCurrentItem();
    }

    // The centred item becomes current; its listeners hear of it once per change, after a scroll
    // settles or a layout (such as the first one, or one after scrollToPosition).
    private void notifyCurrentItem() {
        View centre = snapHelper.findSnapView(layoutManager);
        if (centre == null) return;
        int position = getChildAdapterPosition(centre);
        if (position == NO_POSITION || position == notifiedPosition) return;
        layoutManager.currentPosition = position;
        notifiedPosition = position;
        ViewHolder holder = getChildViewHolder(centre);
        for (ViewBinder listener : new ArrayList<>(itemChangedListeners)) {
            listener.bindViewHolder(holder, position);
        }
    }

    // Each child gets its distance from the centre in item widths: 0 at the centre, -1 and 1 beside.
    private void applyTransformer() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float width = Math.max(1, child.getWidth());
            transformer.transformItem(child, (childCentre - centre) / width);
        }
    }
}
