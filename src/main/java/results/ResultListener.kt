/*
 * Converts every child of the snapshot to an Artist, then updates the ArtistPresenter's fragment
 * in place: it hides the spinner, swaps the grid's list and notifies its adapter.
 */
package results

import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Artist
import presenters.ArtistPresenter

/** Kind 24: fills the Artists tab's discover grid from the artists node. */
class ResultListener(val presenter: ArtistPresenter, val kind: Int) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val artists = ArrayList<Artist>()
        for (child in snapshot.children) child.getValue(Artist::class.java)?.let { artists.add(it) }
        with(presenter.fragment) {
            // The listener can outlive the view, and without a view the binding is not touched.
            if (view == null) return
            binding.artistsProgressBar.visibility = View.GONE
            discoverArtists.clear()
            discoverArtists.addAll(artists)
            discoverArtistAdapter.notifyDataSetChanged()
            // An empty result hides both the grid container and its view-all control.
            val shown = if (artists.isEmpty()) View.GONE else View.VISIBLE
            binding.discoverArtistContainer.visibility = shown
            binding.viewAllArtistBottom.visibility = shown
        }
    }

    /**
     * A cancelled read leaves the spinner and the grid as they were.
     */
    override fun onCancelled(error: DatabaseError) {}
}
