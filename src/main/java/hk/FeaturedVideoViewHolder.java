/*
 * Wraps a row's view binding so the adapter reads the row's views from it. The binding's
 * rootLayout becomes the holder's item view.
 */
package hk;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.FeaturedVideoBinding;

/** A row held with its view binding (a Spotify playlist to import). */
public final class FeaturedVideoViewHolder extends RecyclerView.ViewHolder {
    public final FeaturedVideoBinding binding;

    public FeaturedVideoViewHolder(FeaturedVideoBinding binding) {
        super(binding.rootLayout);
        this.binding = binding;
    }
}
