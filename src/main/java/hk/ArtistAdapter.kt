/*
 * Binds each artist's name and picture into an ArtistViewHolder, picking the wide featured layout
 * or the normal one from isFeatured. Taps go to an ArtistSelectListener. The second constructor
 * adapts an ArtistClickListener by looking up the tapped artist's position in the same list.
 */
package hk

import adapters.ArtistViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.ImageLoader
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist

/**
 * Shows the artists of the list it is given (the caller's own list, so its changes show after a
 * notify), each with picture and name; featured artists get the wide card of the carousel.
 */
class ArtistAdapter(
    val artists: List<Artist>,
    val listener: ArtistSelectListener,
    val isFeatured: Boolean
) : RecyclerView.Adapter<ArtistViewHolder>() {

    /** Told which artist of the standalone screens' grids was tapped, and its position. */
    interface ArtistClickListener {
        fun onArtistClick(artist: Artist, position: Int)
    }

    constructor(artists: List<Artist>, listener: ArtistClickListener) : this(artists, object : ArtistSelectListener {
        // indexOf compares by data-class equality. Of two equal artists, the first position is
        // reported, and an artist no longer in the list gives -1.
        override fun onArtistSelected(artist: Artist) = listener.onArtistClick(artist, artists.indexOf(artist))
    }, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistViewHolder {
        val layout = if (isFeatured) R.layout.item_featured_artist else R.layout.item_artist
        return ArtistViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ArtistViewHolder, position: Int) {
        val artist = artists[position]
        holder.name.text = artist.artist
        ImageLoader.loadImage(holder.image, artist.url, !isFeatured)
        // The listener is set on every bind, so a recycled holder reports the artist it now shows.
        holder.itemView.setOnClickListener { listener.onArtistSelected(artist) }
    }

    override fun getItemCount() = artists.size
}
