/*
 * Reuses the genre tile holder for the filter sheet and leaves what a tap does to the caller's
 * onGenreClick.
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.models.Genre

/** The genre filter sheet's grid: a tap hands the genre and its position to onGenreClick. */
class GenreFilterAdapter(
    private val genres: List<Genre>,
    private val onGenreClick: (Genre, Int) -> Unit,
) : RecyclerView.Adapter<GenreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenreViewHolder.create(parent)

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        val genre = genres[position]
        holder.bind(genre)
        // The genre is captured at bind time while the position is read at tap time, so both name
        // the same item unless the list shifts after binding.
        holder.itemView.setOnClickListener { onGenreClick(genre, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = genres.size
}
