/*
 * Streams a genre's playlists to its screen. loadPlaylists drops any earlier query, then listens
 * to the genre's node ordered by position. Every change rebuilds the whole list and hands it to
 * the view. The screen must call release when it goes away, or the listener keeps calling it.
 */
package me.obratix.obratix.ui.genreMoods

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Genre
import me.obratix.obratix.models.Playlist

/** What GenreMoodsPresenter tells its screen. */
interface GenreMoodsView {
    fun showPlaylists(playlists: List<Playlist>)
}

/**
 * Loads the playlists of a genre or mood (playlists-categories/<genre id>, by position) and keeps
 * the screen told of changes until release.
 */
class GenreMoodsPresenter(private val view: GenreMoodsView) : ValueEventListener {
    private var query: Query? = null

    fun loadPlaylists(genre: Genre) {
        release()
        query = FirebaseDatabase.getInstance().reference.child("playlists-categories").child(genre.id)
            .orderByChild("position")
        // The listener fires once with the current data, then again on every change under the
        // node.
        query!!.addValueEventListener(this)
    }

    /** Stops listening to the genre loaded last. */
    fun release() {
        query?.removeEventListener(this)
        query = null
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val playlists = ArrayList<Playlist>()
        // Children arrive in query order, by position; a child that maps to null is skipped.
        for (child in snapshot.children) child.getValue(Playlist::class.java)?.let { playlists.add(it) }
        view.showPlaylists(playlists)
    }

    override fun onCancelled(error: DatabaseError) {
        // A cancelled or refused read clears the screen with an empty list rather than leaving the
        // old one.
        view.showPlaylists(emptyList())
    }
}
