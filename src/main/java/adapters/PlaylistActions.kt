/*
 * Lets a playlist grid hand a tapped playlist to its host screen instead of navigating by itself.
 */
package adapters

import me.obratix.obratix.models.Playlist

/** What a list of the user's playlists asks of its screen. */
interface PlaylistActions {
    fun openPlaylistVideos(playlist: Playlist)
}
