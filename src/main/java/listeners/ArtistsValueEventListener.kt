package listeners

import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Artist
import presenters.UserArtistsPresenter

/**
 * Kind 7: shows the artists the user follows, or the empty state when there are none.
 */
class ArtistsValueEventListener(val presenter: UserArtistsPresenter, val kind: Int) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val fragment = presenter.fragment
        val view = fragment.view ?: return
        view.findViewById<View>(R.id.userArtistProgressBar).visibility = View.GONE
        fragment.artists.clear()
        for (child in snapshot.children) child.getValue(Artist::class.java)?.let { fragment.artists.add(it) }
        fragment.adapter.notifyDataSetChanged()
        val empty = if (fragment.artists.isEmpty()) View.VISIBLE else View.GONE
        fragment.binding.userNoArtistDescriptionTv.visibility = empty
        fragment.binding.userNoArtistImageView.visibility = empty
    }

    override fun onCancelled(error: DatabaseError) {}
}
