/*
 * Defines one tile holder shared by the genre grid and the genre filter sheet, and the grid
 * adapter that opens a genre's playlists. The holder only sets the title and the picture. Each
 * adapter attaches its own tap handling, so the tile looks the same in both places while the tap
 * does different things.
 */
package adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.obratix.obratix.R
import me.obratix.obratix.models.Genre

/** A tile of a genre or mood: its picture with its title over it. */
class GenreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.genre_image)
    val title: TextView = view.findViewById(R.id.genre_title)

    /**
     * Glide loads into the same image view, which replaces any load left over from the tile's
     * previous genre.
     */
    fun bind(genre: Genre) {
        title.text = genre.title
        Glide.with(image).load(genre.thumbnail).into(image)
    }

    companion object {
        /**
         * Inflating with attachToRoot false lets the RecyclerView, not the inflater, add the tile
         * to its parent.
         */
        fun create(parent: ViewGroup) =
            GenreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_genre, parent, false))
    }
}

/**
 * The Genre tab's grid. A tap opens the genre's playlists, handing on all genres (so that the
 * filter can switch among them) and the position of the one tapped.
 */
class GenreAdapter(private val genres: List<*>) : RecyclerView.Adapter<GenreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenreViewHolder.create(parent)

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        // Entries are cast one at a time, so a list entry that is not a Genre fails here with a
        // ClassCastException.
        holder.bind(genres[position] as Genre)
        holder.itemView.setOnClickListener { view ->
            val bundle = Bundle()
            // The whole list is handed on with the tap, so the genre screen can switch among
            // genres without loading them again.
            bundle.putParcelableArray("genre_moods", genres.filterIsInstance<Genre>().toTypedArray())
            // The position is read when the tile is tapped, not when it is bound, so it reflects
            // the holder's current place after reuse.
            bundle.putInt("selected_position", holder.bindingAdapterPosition)
            Navigation.findNavController(view).navigate(R.id.action_global_genrePlaylistFragment, bundle)
        }
    }

    override fun getItemCount() = genres.size
}
