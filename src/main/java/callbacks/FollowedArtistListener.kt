/*
 * Only whether the node exists is used. The flag is stored on the fragment, and the options menu
 * is rebuilt so that it reads the new value.
 */
package callbacks

import app.integration.TaggedHolder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.ui.artist.ArtistFragment

/**
 * Kind 2: hears whether the signed-in user follows the artist of the artist screen held by the
 * presenter, and redraws the screen's follow icon.
 */
class FollowedArtistListener(val presenter: TaggedHolder, val kind: Int) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val fragment = presenter.first as ArtistFragment
        fragment.isFollowed = snapshot.exists()
        // A fragment with no activity skips the redraw, but the flag is still stored.
        fragment.activity?.invalidateOptionsMenu()
    }

    override fun onCancelled(error: DatabaseError) {}
}
