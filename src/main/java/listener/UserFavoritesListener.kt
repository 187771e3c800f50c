/*
 * Reads each child of the favorites snapshot as a Video and passes the list to the presenter's
 * fragment.
 */
package listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Video
import presenter.UserFavoritesPresenter

/** Hands the user's favorite videos, in the query's order, to the favorites tab. */
class UserFavoritesListener(val presenter: UserFavoritesPresenter) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val videos = ArrayList<Video>()
        // A child whose value is null is skipped, and an empty node gives an empty list.
        for (child in snapshot.children) child.getValue(Video::class.java)?.let { videos.add(it) }
        // The fragment's view may be gone when data arrives, and then the list is dropped.
        if (presenter.fragment.view != null) presenter.fragment.showFavorites(videos)
    }

    override fun onCancelled(error: DatabaseError) {}
}
