/*
 * Declares the callbacks VideosPresenter uses to report loaded playlists, track options, a placed
 * video and failures.
 */
package presenter

import com.google.firebase.auth.FirebaseUser
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * The view VideosPresenter reports to (the in-app player): the signed-in user's playlists, the
 * track options, where a video went and what failed.
 */
interface PlaylistActions {
    /**
     * Receives the user's own playlists, category "user", when the user signs in.
     */
    fun setVideos(list: ArrayList<Playlist>)
    fun showTrackOptions(allPlaylists: ArrayList<Playlist>, item: Video, currentUser: FirebaseUser)
    fun onPlaylistVideoSelected(playlist: Playlist, video: Video)
    /**
     * error is the database's message or null; message is the text meant for the user.
     */
    fun showError(error: String?, message: String)
}
