/*
 * Turns a click into navigation on the discover fragment, with the action fixed at construction.
 * Actions 0 and 1 open the fragment's playlist of the day and recent videos playlist, and 2 opens
 * a recommendations playlist built on each click. All three pass the playlist under "playlist_key"
 * to the playlist videos destination. Actions 3 to 5 open discover playlists 0, 1 and 2, and any
 * other code opens 0.
 */
package discover.ui

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

class DiscoverNavListener(discoverFragment: DiscoverFragment,case:Int) : View.OnClickListener {
    private val fragment = discoverFragment
    private val action = case
  override  fun onClick(view: View) {
        when (action) {
            0 -> {
                // skip while it is not loaded yet
                val playlistOfTheDay = try {
                    // Reading a lateinit property before it is set throws, and that maps to null
                    // so the click does nothing.
                    fragment.playlistOfTheDay
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
              if (playlistOfTheDay != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("playlist_key", playlistOfTheDay)
                      fragment.findNavController().navigate(R.id.action_global_playlistVideosFragment, bundle)
                }
            }
            1 -> {
                // skip while it is not loaded yet
                val recentPlaylist = try {
                    fragment.recentVideosPlaylist
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
                if (recentPlaylist != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("playlist_key", recentPlaylist)
                      fragment.findNavController().navigate(R.id.action_global_playlistVideosFragment, bundle)
                }
            }
            2 -> {
                // A new Playlist is built on every click, and its fields are passed exactly as
                // written.
                val playlist =  Playlist(
                    "recommendations", "Recommended for You",
                    "Recommendations based on Music you like\n\nPull down to refresh and generate new recommendations",
                    "", "","recommendation","", 0L
                )
                val bundle = Bundle()
                bundle.putParcelable("playlist_key", playlist)
                fragment.findNavController().navigate(R.id.action_global_playlistVideosFragment, bundle)
            }
            3 -> fragment.openDiscoverPlaylists(0)
            4 -> fragment.openDiscoverPlaylists(1)
            5 -> fragment.openDiscoverPlaylists(2)

            else -> fragment.openDiscoverPlaylists(0)
        }
    }

}
