/*
 * Inflates the item_playlist tile for each chart playlist, sets its name, loads its cover with
 * Glide and opens the playlist through PlaylistAdapter.openPlaylist on tap. The adapter reads the
 * list it was given, so changes to that list show after refresh.
 */
package hk

import adapters.PlaylistAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/** A chart playlist's tile: its cover and name. */
class ChartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.playlist_image)
    val name: TextView = view.findViewById(R.id.playlist_name)
}

/**
 * The Charts tab's playlists: wide tiles in the top-playlist carousel (carouselMode), grid tiles
 * for the charts by country. A tap opens the playlist's videos.
 */
class ChartAdapter(
    private val playlists: List<Playlist>,
    private val carouselMode: Boolean,
) : RecyclerView.Adapter<ChartViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_playlist, parent, false)
        if (carouselMode) {
            // Converts 240 dp to pixels, so at density 2.0 the tile is 480 px wide. Grid tiles
            // keep the layout's own width.
            view.layoutParams.width = (240 * parent.resources.displayMetrics.density).toInt()
        }
        return ChartViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        val playlist = playlists[position]
        holder.name.text = playlist.name
        // Glide.with(view) ties the load to that view's lifecycle. Loading into the same view
        // replaces any earlier load on a recycled tile.
        Glide.with(holder.image).load(playlist.thumbnail).into(holder.image)
        holder.itemView.setOnClickListener { view -> PlaylistAdapter.openPlaylist(view, playlist) }
    }

    override fun getItemCount() = playlists.size

    /** The whole list was replaced. */
    fun refresh() = notifyDataSetChanged()
}
