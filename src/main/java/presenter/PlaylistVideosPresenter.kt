/*
 * Serves the playlist screen. loadPlaylistVideos reads the playlist's videos once, between
 * onLoadingStarted and onLoadingFinished. checkFollowStatus keeps a live listener on the user's
 * follow node; toggleFollow writes or deletes that node, and the same listener then reports the
 * new state. detach must be called when the screen goes, to remove that listener and drop the
 * view.
 */
package presenter

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * Presenter of the standalone playlist screen: the playlist's videos (`playlist-data/<id>`) and the
 * user's follow of it (`user-music/<uid>/followed-playlists/<id>`).
 */
class PlaylistVideosPresenter(private var view: PlaylistVideosView?) {
    private val database = FirebaseDatabase.getInstance().reference
    private var followRef: DatabaseReference? = null

    private val followListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // The node exists exactly while the user follows the playlist.
            view?.setFollowing(snapshot.exists())
        }

        // A cancelled listen leaves the follow state shown unchanged.
        override fun onCancelled(error: DatabaseError) {
        }
    }

    private fun followed(playlist: Playlist, user: FirebaseUser) =
        database.child("user-music").child(user.uid).child("followed-playlists").child(playlist.id)

    fun loadPlaylistVideos(playlist: Playlist) {
        view?.onLoadingStarted()
        database.child("playlist-data").child(playlist.id).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<Video>()
                for (c in snapshot.children) c.getValue(Video::class.java)?.let { list.add(it) }
                // onLoadingFinished comes after the list, so the view has the list before it hides
                // its progress.
                view?.onPlaylistVideosLoaded(list)
                view?.onLoadingFinished()
            }

            override fun onCancelled(error: DatabaseError) {
                // On failure the view gets no list, only the end of loading.
                view?.onLoadingFinished()
            }
        })
    }

    /** Watches the follow node, so the view hears of every change. */
    fun checkFollowStatus(playlist: Playlist, user: FirebaseUser) {
        // Removing the old listener first keeps a single live listener when the playlist or user
        // changes.
        followRef?.removeEventListener(followListener)
        followRef = followed(playlist, user).also { it.addValueEventListener(followListener) }
    }

    /** Unfollowing deletes the node; following stores the playlist with its follow time negated. */
    fun toggleFollow(isFollowing: Boolean, playlist: Playlist, user: FirebaseUser) {
        // Stores a copy, so the caller's playlist keeps its timestamp. Follows at 1000 and 2000 ms
        // store -1000 and -2000, so ascending order lists -2000, the later follow, first.
        if (isFollowing) followed(playlist, user).setValue(null)
        else followed(playlist, user).setValue(playlist.copy(timestamp = -System.currentTimeMillis()))
    }

    fun detach() {
        followRef?.removeEventListener(followListener)
        followRef = null
        // Results that arrive after detach find a null view and are dropped.
        view = null
    }
}
