/*
 * Holds a list row whose views are reached through a SuggestionItemBinding bound to the same
 * ConstraintLayout that the holder uses as its item view.
 */
package hk;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SuggestionItemBinding;

public final class BindingViewHolder extends RecyclerView.ViewHolder {
    public final SuggestionItemBinding binding;

    public BindingViewHolder(ConstraintLayout constraintLayout) {
        super(constraintLayout);
        SuggestionItemBinding boundBinding = SuggestionItemBinding.bind(constraintLayout);
        this.binding = boundBinding;
    }
}
