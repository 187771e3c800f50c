/*
 * Wraps another adapter so a DiscreteScrollView can scroll endlessly. With two or more items it
 * reports Integer.MAX_VALUE positions centered on 1073741823, and adapterPosition folds each
 * virtual position back into the wrapped range. View creation, view types and binding are
 * delegated after that mapping. Binding near either end of the virtual range instead scrolls back
 * to the center, using the layout manager captured in onAttachedToRecyclerView, so attaching must
 * come first.
 */
package support;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.DataChangeTask;

import com.yarolegovich.discretescrollview.DiscreteScrollLayoutManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import me.obratix.obratix.R;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class InfiniteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RecyclerView.Adapter adapter;
    public DiscreteScrollLayoutManager layoutManager;

    // Registers a DataChangeTask holding the new wrapper as a data observer on the wrapped
    // adapter.
    public static InfiniteAdapter wrap(RecyclerView.Adapter adapter) {
        InfiniteAdapter out = new InfiniteAdapter();
        out.adapter = adapter;
        adapter.registerAdapterDataObserver(new DataChangeTask(out, 2));
        return out;
    }

    @Override
    public final int getItemCount() {
        // With zero or one item the real count is used, so no looping or recentering happens.
        if (adapter.getItemCount() > 1)
            return Integer.MAX_VALUE;
        return adapter.getItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return adapter.getItemViewType(adapterPosition(position));
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DiscreteScrollView)
            layoutManager = (DiscreteScrollLayoutManager) recyclerView.getLayoutManager();
        else
            throw new IllegalStateException(recyclerView.getContext().getString(R.string.dsv_ex_msg_adapter_wrong_recycler));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Near either end of the virtual range, jump back to the middle instead of binding.
        if (adapter.getItemCount() > 1 && (position <= 100 || position >= Integer.MAX_VALUE - 100)) {
            // 1073741823 is Integer.MAX_VALUE / 2. Adding the real index of the current position
            // keeps the same item in view, e.g. real index 2 scrolls to 1073741825.
            int recentered = 1073741823 + adapterPosition(layoutManager.currentPosition);
            layoutManager.scrollToPosition(recentered);
        } else {
            adapter.onBindViewHolder(holder, adapterPosition(position));
        }
    }

    // The name the carousel screens call adapterPosition by.
    public int toRealPosition(int position) {
        return adapterPosition(position);
    }

    // Maps a virtual position, centered on 1073741823, into the wrapped adapter's range.
    public int adapterPosition(int position) {
        int adapterPos, p = adapter.getItemCount();
        // Example with 3 items: 1073741823 gives 0 and 1073741824 gives 1. 1073741822 gives 1 % 3
        // = 1, so the result is 3 - 1 = 2, which means positions below the center count backwards.
        // A count of 0 would divide by zero.
        if (position < 1073741823)
            return (adapterPos = (1073741823 - position) % p) == 0 ? 0 : p - adapterPos;
        else
            return (position - 1073741823) % p;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
        layoutManager = null;
    }
}
