/*
 * Holds the Discover tab's Realtime Database references and listeners, and pushes loaded data into
 * DiscoverFragment's lists, adapters and bindings. Each load method builds its query, wraps a
 * ValueEventListener, stores it in the matching field and attaches it. The fragment can then
 * detach that same listener from that same reference. Recommendations come instead from the
 * Room-backed holder as a Flow, collected inside a coroutine. Every callback writes to the
 * fragment directly, so it relies on the fragment's view and adapters still existing.
 */
package discover

import android.content.Context
import android.util.Log
import app.integration.TaggedHolder
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.Job
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

/**
 * Loads the Discover tab: the database references and listeners that DiscoverFragment attaches and
 * detaches, the user's recently played list, the playlist of the day and the recommendations kept
 * in Room. The listeners (TypedHolder, TaggedHolder, DiscoverDispatcher, NotificationHelper,
 * DelegateHolder) reach the fragment through [fragment].
 */
class DiscoverPresenter(@JvmField val fragment: DiscoverFragment, context: Context) {
    @JvmField
    val mDatabase: FirebaseDatabase = FirebaseDatabase.getInstance()
    /**
     * The featured and category paths are fixed, so they are built at construction. The other
     * references depend on a user or a playlist and are set by the load methods.
     */
    @JvmField
    var mFeaturedPlaylistsRef: DatabaseReference = mDatabase.reference.child("playlists-categories").child("featured")
    @JvmField
    var mPlaylistsRef: DatabaseReference = mDatabase.reference.child("playlists-categories")
    /**
     * Reading one of these lateinit queries before its load method has run throws
     * UninitializedPropertyAccessException, so detach code should check the matching listener
     * field first.
     */
    lateinit var mFeaturedVideosRef: DatabaseReference
    lateinit var mPlaylistOfTheDayVideosRef: Query
    lateinit var mRecentlyPlayedRef: Query
    /**
     * Each listener field keeps the exact instance that was added, because removeEventListener
     * needs that same object.
     */
    @JvmField
    var mFeaturedPlaylistsListener: ValueEventListener? = null
    @JvmField
    var mPlaylistsListener: ValueEventListener? = null
    @JvmField
    var mFeaturedVideosListener: ValueEventListener? = null
    @JvmField
    var mPlaylistOfTheDayVideosListener: ValueEventListener? = null
    @JvmField
    var mRecentlyPlayedListener: ValueEventListener? = null
    @JvmField
    var mLoadJob: Job? = null

    /** The recommendations repository (Room, synced with user-music/<uid>/recommendations). */
    @JvmField
    val mRecommendations = TaggedHolder(context, 9)

    /**
     * The user's last played videos, newest first. Without a user the section stays hidden and
     * the load counts as done.
     */
    fun getRecentlyPlayed(user: FirebaseUser?) {
        // With no user, no listener is attached and mRecentlyPlayedRef stays uninitialised.
        if (user == null) {
            fragment.updateRecentVideos(ArrayList(), Playlist())
            return
        }
        // limitToLast(15) on position keeps the 15 highest positions in ascending order; with
        // positions 1 to 20 it returns 6 to 20.
        mRecentlyPlayedRef = mDatabase.reference.child("user-music").child(user.uid)
            .child("recently-played").orderByChild("position").limitToLast(15)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val list = ArrayList<Video>()
                // A child with no value maps to null and is skipped.
                for (child in snapshot.children) child.getValue(Video::class.java)?.let { list.add(it) }
                // The playlist is rebuilt on every change, with the user's uid as its id.
                val playlist = Playlist(
                    user.uid, "Recently Played", user.displayName + "'s most recently played", "",
                    "", "recent", "", 0L
                )
                // The newest (last by position) comes first.
                list.reverse()
                fragment.updateRecentVideos(list, playlist)
            }

            override fun onCancelled(error: DatabaseError) {
                log(this@DiscoverPresenter, "onCancelled " + error.message)
            }
        }
        // Stored so the fragment can later detach this exact listener from mRecentlyPlayedRef.
        mRecentlyPlayedListener = listener
        mRecentlyPlayedRef.addValueEventListener(listener)
    }

    /** Loads the videos of the playlist of the day from playlist-data/<id>. */
    fun getPlaylistOfTheDayVideos(playlist: Playlist) {
        // Detaches the previous listener from the previous query before both are replaced. On the
        // first call the listener is null, so the lateinit query is not read.
        mPlaylistOfTheDayVideosListener?.let { mPlaylistOfTheDayVideosRef.removeEventListener(it) }
        // Ordering by position with no limit returns every video of the playlist in ascending
        // position.
        mPlaylistOfTheDayVideosRef = mDatabase.reference.child("playlist-data").child(playlist.id)
            .orderByChild("position")
        val listener = object : ValueEventListener {
            // An empty result hides the section instead of showing an empty one.
            override fun onDataChange(snapshot: DataSnapshot) {
                log(this@DiscoverPresenter, "onDataChange")
                val list = ArrayList<Video>()
                for (child in snapshot.children) child.getValue(Video::class.java)?.let { list.add(it) }
                // Runs on every data event, whether empty or not, so loading can finish even when
                // the section stays hidden.
                fragment.hideLoadingIfDone()
                if (list.isNotEmpty()) {
                    (fragment.binding.playlistOfTheDayContainer as ConstraintLayout).visibility = View.VISIBLE
                    fragment.playlistOfTheDay = playlist
                    (fragment.binding.playlistOfTheDayTitle as TextView).text = playlist.name
                    // The list is cleared and refilled in place rather than replaced, so anything
                    // holding the same list reference sees the new content.
                    fragment.featuredVideos.clear()
                    fragment.featuredVideos.addAll(list)
                    fragment.mFeaturedVideosAdapter.notifyDataSetChanged()
                } else {
                    (fragment.binding.playlistOfTheDayContainer as ConstraintLayout).visibility = View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                log(this@DiscoverPresenter, "onCancelled " + error.message)
            }
        }
        mPlaylistOfTheDayVideosListener = listener
        mPlaylistOfTheDayVideosRef.addValueEventListener(listener)
    }

    /** Shows the stored recommendations, again after every change, until the job is cancelled. */
    suspend fun loadRecommendations() {
        // collect suspends for as long as the Flow keeps emitting. This call returns only when its
        // coroutine is cancelled or the Flow completes.
        mRecommendations.observeRecommendations().collect { videos ->
            fragment.recommendations.clear()
            fragment.recommendations.addAll(videos)
            fragment.mRecommendationsAdapter.notifyDataSetChanged()
            (fragment.binding.recommendationsContainer as ConstraintLayout).visibility =
                if (videos.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        fun log(presenter: DiscoverPresenter, message: String) {
            Log.d("DiscoverPresenter", message)
        }
    }
}
