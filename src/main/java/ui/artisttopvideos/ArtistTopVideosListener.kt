/*
 * Builds the list from the snapshot's children, skipping any that do not map to Video, and shows
 * it with the artist the listener was created for.
 */
package ui.artisttopvideos

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Artist
import me.obratix.obratix.models.Video

/** Hands the artist's top videos, in the query's order, to the fragment. */
class ArtistTopVideosListener(val presenter: ArtistTopVideosPresenter, val artist: Artist) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val videos = ArrayList<Video>()
        for (child in snapshot.children) child.getValue(Video::class.java)?.let { videos.add(it) }
        // Skipped when the fragment has no view, so a snapshot that arrives after the view is gone
        // touches nothing.
        if (presenter.fragment.view != null) presenter.fragment.showVideos(videos, artist)
    }

    /**
     * A cancelled read shows nothing and leaves the screen as it was.
     */
    override fun onCancelled(error: DatabaseError) {}
}
