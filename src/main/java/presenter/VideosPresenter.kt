/*
 * Carries out the player's track actions on the Realtime Database for a signed-in user and reports
 * to a PlaylistActions view. The sign-in load and the options menu share one one-shot read of the
 * user's playlists, filtered to category "user". Favorites and playlist videos are both keyed by
 * video id. A new playlist is pushed under followed-playlists before its first video is added.
 */
package presenter

import android.widget.EditText
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * Presenter of the in-app player's track actions on the Realtime Database: the user's favorites
 * (`user-music/<uid>/user-favorites`), own playlists (`user-music/<uid>/followed-playlists`,
 * category "user") and their videos (`playlist-data/<id>`).
 */
class VideosPresenter(private val view: PlaylistActions) {
    @JvmField
    val database: DatabaseReference = FirebaseDatabase.getInstance().reference

    private fun userMusic(user: FirebaseUser) = database.child("user-music").child(user.uid)

    /** Loads the user's own playlists and hands them to [onLoaded]. */
    private fun loadUserPlaylists(user: FirebaseUser, onLoaded: (ArrayList<Playlist>) -> Unit) {
        // A single read, so playlists created afterwards appear only on the next call.
        userMusic(user).child("followed-playlists").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<Playlist>()
                for (c in snapshot.children) c.getValue(Playlist::class.java)?.let { if (it.category == "user") list.add(it) }
                onLoaded(list)
            }

            // Both callers share this failure text, and onLoaded is not called.
            override fun onCancelled(error: DatabaseError) {
                view.showError(error.message, "Failed to load playlists")
            }
        })
    }

    fun onUserSignedIn(user: FirebaseUser) = loadUserPlaylists(user) { view.setVideos(it) }

    fun showOptions(user: FirebaseUser, video: Video) =
        loadUserPlaylists(user) { view.showTrackOptions(it, video, user) }

    /** Adds the video to the user's favorites. */
    fun addToPlaylist(user: FirebaseUser, video: Video) {
        // Only failures are reported; a successful add is silent, and the same video id overwrites
        // one node.
        userMusic(user).child("user-favorites").child(video.id).setValue(video)
            .addOnCompleteListener { if (!it.isSuccessful) view.showError(null, "Failed to add \"${video.track}\" to favorites") }
    }

    /** Removes the video from the user's favorites. */
    fun removeFromPlaylist(user: FirebaseUser, video: Video) {
        // Writing null deletes the node.
        userMusic(user).child("user-favorites").child(video.id).setValue(null)
            .addOnCompleteListener { if (!it.isSuccessful) view.showError(null, "Failed to remove \"${video.track}\" from favorites") }
    }

    /**
     * Sets the thumbnail only when the playlist has none: a blank value such as "" or " " takes
     * the video's thumbnail, and any other value is kept.
     */
    fun addToPlaylist(user: FirebaseUser, playlist: Playlist, video: Video) =
        addVideoToPlaylist(video, playlist, user, playlist.thumbnail.isBlank())

    /** Writes the video under `playlist-data/<playlist id>`; the playlist takes its thumbnail when asked. */
    fun addVideoToPlaylist(video: Video, playlist: Playlist, user: FirebaseUser, updateThumbnail: Boolean) {
        if (updateThumbnail) {
            // The Playlist object is updated too, so a second add through the same object finds it
            // non-blank and leaves the thumbnail alone.
            playlist.thumbnail = video.thumbnail
            userMusic(user).child("followed-playlists").child(playlist.id).child("thumbnail").setValue(video.thumbnail)
        }
        // Only this write reports back: an error goes to showError, and success goes to
        // onPlaylistVideoSelected. The thumbnail write reports nothing.
        database.child("playlist-data").child(playlist.id).child(video.id).setValue(video) { error, _ ->
            if (error != null) view.showError(error.message, "Error adding \"${video.track}\" to ${playlist.name}")
            else view.onPlaylistVideoSelected(playlist, video)
        }
    }

    fun createPlaylist(name: EditText, description: EditText, user: FirebaseUser, video: Video) {
        val playlistName = name.text.toString()
        // A blank name, including one of only spaces, stops here with an error; the description
        // may be empty.
        if (playlistName.isBlank()) view.showError(null, "Failed to create playlist, name cannot be empty")
        else createPlaylistWithVideo(playlistName, description.text.toString(), video, user)
    }

    /** Creates a playlist of the user's (category "user") holding the video. */
    fun createPlaylistWithVideo(name: String, description: String, video: Video, user: FirebaseUser) {
        // push() makes a unique key on the client, so ref.key is never null and the playlist's id
        // equals its node key.
        val ref = userMusic(user).child("followed-playlists").push()
        val playlist = Playlist(id = ref.key!!, name = name, info = description, thumbnail = video.thumbnail,
            category = "user", author = user.displayName ?: "")
        ref.setValue(playlist)
        // Passes false because the new playlist already carries the video's thumbnail; the result
        // reaches the view through addVideoToPlaylist's callback.
        addVideoToPlaylist(video, playlist, user, false)
    }
}
