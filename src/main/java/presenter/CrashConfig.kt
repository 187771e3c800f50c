/*
 * Runs the video list's reads and writes on the Realtime Database for a signed-in user and reports
 * through listener, cast to the imported PlaylistActions. Reads are one-shot and hand a freshly
 * built list to the view. Favorite writes report to FavoriteCompleteListener and playlist writes
 * to TrackUpdateCallback, each given this presenter.
 */
package presenter

import androidx.fragment.app.Fragment
import app.videos.listeners.FavoriteCompleteListener
import app.videos.listeners.PlaylistActions
import app.videos.listeners.TrackUpdateCallback
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * Presenter of the video list (DisplayVideosFragment): the signed-in user's favorites
 * (`user-music/<uid>/user-favorites`), own playlists (`user-music/<uid>/followed-playlists`,
 * category "user") and their videos (`playlist-data/<id>`). listener is the list screen, a
 * PlaylistActions.
 */
class CrashConfig(@JvmField val listener: Fragment) {
    @JvmField
    val database: DatabaseReference = FirebaseDatabase.getInstance().reference

    /**
     * The cast runs on every use, so a listener fragment that doesn't implement PlaylistActions
     * throws ClassCastException at its first callback.
     */
    private val view get() = listener as PlaylistActions

    private fun userMusic(user: FirebaseUser) = database.child("user-music").child(user.uid)

    /** Hands the user's favorites to the view, which checks them in the list. */
    fun loadVideos(user: FirebaseUser) {
        // A one-shot read: later changes to the favorites reach the view only when loadVideos runs
        // again.
        userMusic(user).child("user-favorites").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<Video>()
                for (c in snapshot.children) c.getValue(Video::class.java)?.let { list.add(it) }
                view.setVideos(list)
            }

            // Failures go to showMessage with a null first argument and the database's message.
            override fun onCancelled(error: DatabaseError) = view.showMessage(null, error.message)
        })
    }

    fun addVideo(user: FirebaseUser, video: Video) {
        // Favorites are keyed by video id, so adding a video twice overwrites one node. The
        // listener gets this presenter, the video and 1; removeVideo passes 0.
        userMusic(user).child("user-favorites").child(video.id).setValue(video)
            .addOnCompleteListener(FavoriteCompleteListener(this, video, 1))
    }

    fun removeVideo(user: FirebaseUser, video: Video) {
        // Writing null deletes the node; removing a video that isn't there still completes.
        userMusic(user).child("user-favorites").child(video.id).setValue(null)
            .addOnCompleteListener(FavoriteCompleteListener(this, video, 0))
    }

    fun showOptions(user: FirebaseUser, video: Video) {
        userMusic(user).child("followed-playlists").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<Playlist>()
                // Only nodes whose category is "user" are kept, so followed playlists of other
                // categories never appear among the options.
                for (c in snapshot.children) c.getValue(Playlist::class.java)?.let { if (it.category == "user") list.add(it) }
                view.showTrackOptions(list, video, user)
            }

            override fun onCancelled(error: DatabaseError) = view.showMessage(null, error.message)
        })
    }

    fun addVideoToPlaylist(video: Video, playlist: Playlist, user: FirebaseUser, updateThumbnail: Boolean) {
        // Only the stored thumbnail changes; the Playlist object passed in keeps its old value.
        if (updateThumbnail) {
            userMusic(user).child("followed-playlists").child(playlist.id).child("thumbnail").setValue(video.thumbnail)
        }
        // The video is stored under its own id, so adding it twice to one playlist keeps a single
        // entry.
        database.child("playlist-data").child(playlist.id).child(video.id)
            .setValue(video, TrackUpdateCallback(this, video, playlist, 1))
    }

    fun createPlaylistWithVideo(name: String, description: String, video: Video, user: FirebaseUser) {
        // push() makes a new unique key on the client, so ref.key is never null here and the !!
        // holds.
        val ref = userMusic(user).child("followed-playlists").push()
        // author falls back to the empty string for a user without a display name.
        ref.setValue(Playlist(id = ref.key!!, name = name, info = description, thumbnail = video.thumbnail,
            category = "user", author = user.displayName ?: ""))
        // The playlist node and its first video are written by separate calls. Only the video
        // write reports back, through TrackUpdateCallback with the playlist's name and 2.
        database.child("playlist-data").child(ref.key!!).child(video.id)
            .setValue(video, TrackUpdateCallback(this, video, name, 2))
    }
}
