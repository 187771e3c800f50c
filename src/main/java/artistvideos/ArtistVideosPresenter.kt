/*
 * loadData points the single listener at one artist's node, detach takes it off, and
 * toggleBookmark writes to that same node. Each write therefore comes back to the view through the
 * listener as the new follow state. detach must be called when the screen goes away, or the
 * listener stays on the node.
 */
package artistvideos

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Artist

/**
 * The artist screen's follow state: the artist under user-music/<uid>/followed-artists/<artistId>,
 * watched while the screen lives, stored as it is on follow and removed on unfollow.
 */
class ArtistVideosPresenter(private val view: ArtistVideosView) {
    private val database = FirebaseDatabase.getInstance()
    private var followRef: DatabaseReference? = null

    private val followListener = object : ValueEventListener {
        // Only whether the node exists matters; what is stored there is not read.
        override fun onDataChange(snapshot: DataSnapshot) = view.setFollowing(snapshot.exists())

        override fun onCancelled(error: DatabaseError) {}
    }

    private fun followedArtist(artist: Artist, user: FirebaseUser) = database.reference
        .child("user-music").child(user.uid).child("followed-artists").child(artist.artistId)

    fun loadData(artist: Artist, user: FirebaseUser) {
        // Detaching first keeps one listener at a time, even when loadData runs again for another
        // artist.
        detach()
        followRef = followedArtist(artist, user).also { it.addValueEventListener(followListener) }
    }

    fun toggleBookmark(following: Boolean, artist: Artist, user: FirebaseUser) {
        // following is the state before the tap: true clears the node and false stores the artist.
        followedArtist(artist, user).setValue(if (following) null else artist)
    }

    fun detach() {
        followRef?.removeEventListener(followListener)
        followRef = null
    }
}
