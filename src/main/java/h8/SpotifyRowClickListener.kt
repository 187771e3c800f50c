/*
 * Click handler for one Spotify playlist row that passes the row's playlist and its position to
 * the selection listener.
 */
package h8

import android.view.View
import me.obratix.obratix.network.spotify.SpotifyPlaylist
import playlists.PlaylistSelectionListener

/** A Spotify playlist row's click: kind 2 toggles the row's playlist in the import selection. */
class SpotifyRowClickListener(
    private val listener: PlaylistSelectionListener,
    private val playlist: SpotifyPlaylist,
    private val position: Int,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every click reports again, so turning the choice on or off is left to the listener.
        listener.onPlaylistSelected(playlist, position)
    }
}
