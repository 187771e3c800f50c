/*
 * Holds shared state only. The fragment must set mArtistVideosRef before reading it, because a
 * lateinit read before that throws, and it keeps its attached listener here so it can remove it.
 */
package ui.artisttopvideos

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/** Reads an artist's top videos from the database for the fragment. */
class ArtistTopVideosPresenter(val fragment: ArtistTopVideosFragment) {
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()
    lateinit var mArtistVideosRef: DatabaseReference
    var listener: ValueEventListener? = null
}
