/*
 * Reacts to adapter data changes with one of four responses picked by kind: refresh a
 * LifecycleEnforcer, relayout a RecyclerView, reset an InfiniteAdapter's scroll position, or
 * populate auth tabs. The target is cast according to kind, so the pair given to the constructor
 * must match.
 */
package app.dispatch;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.ui.AuthTabsBinder;

import support.InfiniteAdapter;

public final class DataChangeTask extends RecyclerView.AdapterDataObserver
{
    public final int kind;
    public final Object target;

    public DataChangeTask(Object obj, int kind) {
        super();
        this.kind = kind;
        target = obj;
    }

    @Override
    public final void onChanged() {
        switch (kind) {
            case 0: {
                ((LifecycleEnforcer) target).update(true);
                break;
            }
            case 1: {
                RecyclerView recyclerView = (RecyclerView) target;
                // RecyclerView's own data observer; from outside its package only the layout
                // request can be made.
                recyclerView.requestLayout();

                break;
            }
            case 2: {
                InfiniteAdapter infiniteAdapter = (InfiniteAdapter) target;

                // With two or more items the list jumps to position 1073741823 before the refresh;
                // with zero or one item it returns to 0.
                int position = infiniteAdapter.adapter.getItemCount() > 1 ? 1073741823 : 0;
                infiniteAdapter.layoutManager.scrollToPosition(position);
                infiniteAdapter.notifyDataSetChanged();
                break;
            }
            // Any kind other than 0 to 2 treats the target as an AuthTabsBinder.
            default: {
                ((AuthTabsBinder) target).populateTabs();
                break;
            }
        }
    }
}
