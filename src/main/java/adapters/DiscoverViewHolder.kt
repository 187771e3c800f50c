/*
 * Holds a Discover tile's cover and name views, found once at creation so that
 * DiscoverPlaylistAdapter can bind them through fields on every reuse.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.obratix.obratix.R

/** A playlist tile of the Discover tab: its cover and its name. */
class DiscoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.discover_playlist_image)
    val name: TextView = view.findViewById(R.id.discover_playlist_name)
}
