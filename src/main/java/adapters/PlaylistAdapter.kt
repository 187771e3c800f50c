package adapters

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import hk.PlaylistMenuClickListener
import app.userplaylists.UserPlaylistsFragment
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosActivity

/**
 * A grid of playlist tiles (cover and name). A tap opens the playlist's videos. showMenu tells
 * whether tiles belong to the user's own list; the genre screens pass false.
 */
class PlaylistAdapter(
    private val playlists: List<*>,
    private val showMenu: Boolean = false,
) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>() {
    /** The user's playlists tab: a tap asks it to open the playlist, the menu button offers the options. */
    private var actions: PlaylistActions? = null

    constructor(playlists: List<*>, actions: PlaylistActions) : this(playlists, true) {
        this.actions = actions
    }

    class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.playlist_image)
        val name: TextView = view.findViewById(R.id.playlist_name)
        val menu: View = view.findViewById(R.id.playlist_menu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_playlist, parent, false))

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlist = playlists[position] as Playlist
        holder.name.text = playlist.name
        Glide.with(holder.image).load(playlist.thumbnail).into(holder.image)
        holder.itemView.setOnClickListener { view -> openPlaylist(view, playlist) }
        holder.menu.visibility = if (showMenu) View.VISIBLE else View.GONE
        actions?.let { actions ->
            holder.itemView.setOnClickListener { actions.openPlaylistVideos(playlist) }
            holder.menu.setOnClickListener(
                PlaylistMenuClickListener(playlist.category == "user", actions as UserPlaylistsFragment, playlist, position)
            )
        }
    }

    override fun getItemCount() = playlists.size

    companion object {
        /**
         * Opens the playlist's videos screen, which reads the playlist under "playlist_key": the
         * navigation graph's, or PlaylistVideosActivity from the screens that host no graph.
         */
        @JvmStatic
        fun openPlaylist(view: View, playlist: Playlist) {
            val bundle = Bundle()
            bundle.putParcelable("playlist_key", playlist)
            runCatching { Navigation.findNavController(view) }.getOrNull()?.navigate(R.id.action_global_playlistVideosFragment, bundle)
                ?: view.context.startActivity(Intent(view.context, PlaylistVideosActivity::class.java).putExtras(bundle))
        }
    }
}
