/*
 * Loads come in two sorts. One-shot reads either deliver a video list through show or hand the
 * snapshot to TaggedHandler. The follow watch is the only continuous listener, and it goes through
 * listen so that onViewDestroyed can remove it. show drops results once the fragment is no longer
 * added, so a one-shot read that ends after the screen goes changes nothing. Signed-out users get
 * cached recently played videos, or an empty list, without a database read.
 */
package presenters

import android.content.Context
import app.cache.TypedHolder
import app.dispatch4.TaggedHandler
import app.recentlyplayed.RecentlyPlayedRepository
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

/**
 * Loads a playlist's videos for the playlist screen from the Realtime Database: a playlist's own
 * videos from `playlist-data/<id>` (TaggedHandler kind 9), the signed-in user's recently played
 * (`user-music/<uid>/recently-played`, else the local cache) and recommendations
 * (`user-music/<uid>/recommendations`), and whether the user follows the playlist
 * (`user-music/<uid>/followed-playlists/<id>`, TypedHolder kind 8).
 */
class PlaylistVideosPresenter(private val fragment: PlaylistVideosFragment, private val context: Context) {
    @JvmField
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Every continuous listener with its query, kept so that onViewDestroyed removes exactly what
     * was attached.
     */
    private val listeners = ArrayList<Pair<Query, ValueEventListener>>()

    private fun listen(query: Query, listener: ValueEventListener) {
        listeners.add(query to listener)
        query.addValueEventListener(listener)
    }

    /** Hands the videos under the query to the screen once. */
    private fun showOnce(query: Query) = query.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val list = ArrayList<Video>()
            // Children that do not map to Video are skipped.
            for (c in snapshot.children) c.getValue(Video::class.java)?.let { list.add(it) }
            show(list)
        }

        // A failed read shows an empty list and still stops the refresh spinner.
        override fun onCancelled(error: DatabaseError) = show(ArrayList())
    })

    /** Shows the videos and ends a pull to refresh. */
    private fun show(list: ArrayList<Video>) {
        // Results that arrive after the fragment is detached are dropped.
        if (!fragment.isAdded) return
        fragment._binding?.swipeRefreshLayout?.isRefreshing = false
        fragment.showVideos(list)
    }

    fun loadPlaylist(playlist: Playlist) {
        database.reference.child("playlist-data").child(playlist.id).addListenerForSingleValueEvent(TaggedHandler(fragment, 9))
        // The follow watch is set up only for a signed-in user.
        fragment.currentUser?.let { loadPlaylistVideos(playlist, it) }
    }

    /** Watches whether the user follows the playlist. */
    fun loadPlaylistVideos(playlist: Playlist, user: FirebaseUser) {
        // Each call attaches another listener, so two calls for the same playlist leave two
        // listeners until onViewDestroyed.
        listen(database.reference.child("user-music").child(user.uid).child("followed-playlists").child(playlist.id),
            TypedHolder(fragment, 8))
    }

    fun loadVideos(user: FirebaseUser?) {
        if (user != null) {
            showOnce(database.reference.child("user-music").child(user.uid).child("recently-played").orderByChild("position"))
        } else {
            // Goes straight to showVideos rather than show, so the isAdded check and the refresh
            // reset are skipped; null cache entries are dropped first.
            fragment.showVideos(ArrayList(RecentlyPlayedRepository(context).loadVideos().filterNotNull()))
        }
    }

    fun loadRecommendations() {
        // Falls back to FirebaseAuth's current user when the fragment has none.
        val user = fragment.currentUser ?: com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        if (user != null) showOnce(database.reference.child("user-music").child(user.uid).child("recommendations"))
        else fragment.showVideos(ArrayList())
    }

    fun onViewDestroyed() {
        for ((query, listener) in listeners) query.removeEventListener(listener)
        listeners.clear()
    }
}
