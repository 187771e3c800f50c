package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist

/**
 * The playlist tiles of the Discover tab: large ones for the featured carousel, grid tiles for the
 * Spotify, YouTube and Billboard sections. A tap opens the playlist's videos.
 */
class DiscoverPlaylistAdapter(
    private val playlists: List<Playlist>,
    private val featured: Boolean
) : RecyclerView.Adapter<DiscoverViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverViewHolder {
        val layout = if (featured) R.layout.item_discover_featured_playlist else R.layout.item_discover_playlist
        return DiscoverViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: DiscoverViewHolder, position: Int) {
        val playlist = playlists[position]
        holder.name.text = playlist.name
        Glide.with(holder.image).load(playlist.thumbnail).into(holder.image)
        holder.itemView.setOnClickListener { view -> PlaylistAdapter.openPlaylist(view, playlist) }
    }

    override fun getItemCount() = playlists.size
}
