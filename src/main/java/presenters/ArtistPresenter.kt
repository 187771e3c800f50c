/*
 * Holds references and listener slots only and reads nothing itself. The fragment attaches its
 * listeners to featuredResult and discoverResult and keeps them in the observer fields, which stay
 * null until then, so detaching has to skip a null one.
 */
package presenters

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.ui.tabArtists.ArtistFragment

/**
 * The Artists tab's database nodes (featured-artists for the carousel, artists for the grid) and
 * the listeners attached to them, so the fragment can detach them.
 */
class ArtistPresenter(val fragment: ArtistFragment) {
    private val database = FirebaseDatabase.getInstance()
    val featuredResult: DatabaseReference = database.reference.child("featured-artists")
    val discoverResult: DatabaseReference = database.reference.child("artists")
    var featuredObserver: ValueEventListener? = null
    var discoverObserver: ValueEventListener? = null
}
