/*
 * Lets a row adapter report a picked playlist, with its adapter position, to the screen that hosts
 * it.
 */
package playlists

import me.obratix.obratix.network.spotify.SpotifyPlaylist

/** A screen whose playlist rows can be picked: a row's click toggles its playlist here. */
interface PlaylistSelectionListener {
    fun onPlaylistSelected(playlist: SpotifyPlaylist, position: Int)
}
