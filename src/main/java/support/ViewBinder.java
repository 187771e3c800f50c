package support;

import recycler.ItemHolder;

/**
 * Fills holder with the data for the given adapter position.
 */
public interface ViewBinder {
    void bindViewHolder(ItemHolder holder, int position);
}
