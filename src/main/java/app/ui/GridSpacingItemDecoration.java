/*
 * Adds equal gaps between the cells of a RecyclerView laid out by a GridLayoutManager and leaves
 * the outer edges without spacing; other layout managers get no offsets.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int position;
        if (viewHolder != null) {
            position = viewHolder.getAbsoluteAdapterPosition();
        } else {
            position = -1;
        }
        if (position != -1) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            GridLayoutManager gridLayoutManager = (layoutManager instanceof GridLayoutManager) ? (GridLayoutManager) layoutManager : null;

            if (gridLayoutManager != null) {
                final int spanCount = gridLayoutManager.getSpanCount();
                final int column = position % spanCount;

                // With 3 spans and spacing 30, the columns get left/right offsets of 0/20, 10/10
                // and 20/0, so each cell gives up 20 and every inner gap is 30. This assumes each
                // item takes one span, and only rows after the first get a top gap.
                outRect.left = (column * spacing) / spanCount;
                outRect.right = spacing - ((column + 1) * spacing) / spanCount;
                if (position >= spanCount) outRect.top = spacing;
            }
        }
    }
}
