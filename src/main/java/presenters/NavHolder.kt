/*
 * Holds the playlists fragment, the database handle and two slots, both null at first, for the
 * query and listener the fragment attaches, so that the listener can be removed later.
 */
package presenters

import app.userplaylists.UserPlaylistsFragment
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Playlist

/** The user's playlists node, the listener attached to it, and saving a playlist there. */
class NavHolder(val fragment: UserPlaylistsFragment) {
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    var query: DatabaseReference? = null
    var mUserPlaylistsValueEventListener: ValueEventListener? = null

    /** Writes the playlist under user-music/<uid>/followed-playlists/<id>. */
    fun save(playlist: Playlist, user: FirebaseUser) {
        // setValue replaces whatever is stored at that path, so saving a playlist that is already
        // there overwrites it rather than merging fields.
        database.reference.child("user-music").child(user.uid).child("followed-playlists").child(playlist.id)
            .setValue(playlist)
    }
}
