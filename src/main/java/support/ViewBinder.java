/*
 * Callback contract for binding a RecyclerView holder at an adapter position.
 */
package support;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewBinder {
    void bindViewHolder(RecyclerView.ViewHolder holder, int position);
}
