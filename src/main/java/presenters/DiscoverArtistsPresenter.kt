/*
 * Builds the artist list from a one-shot read and passes it to a DiscoverArtistsView. The view is
 * nullable, so detach can stop delivery while a read is still in flight. Call loadArtists or
 * getArtists after construction, and detach when the screen goes away.
 */
package presenters

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import me.obratix.obratix.models.Artist
import me.obratix.obratix.ui.discoverArtists.DiscoverArtistsFragment

/**
 * Reads the artists grid (the artists node, by position) once for DiscoverArtistsFragment or the
 * standalone DiscoverArtistsActivity. A detached view is told nothing.
 */
class DiscoverArtistsPresenter(private var view: DiscoverArtistsView?) {
    private val database = FirebaseDatabase.getInstance()

    /**
     * Wraps the fragment's onArtistsLoaded in the fun interface; the context is not kept.
     */
    constructor(context: Context, view: DiscoverArtistsFragment) : this(DiscoverArtistsView(view::onArtistsLoaded))

    fun loadArtists() = getArtists()

    fun detach() {
        view = null
    }

    fun getArtists() {
        database.reference.child("artists").orderByChild("position")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val artists = ArrayList<Artist>()
                    // Children that do not map to Artist are skipped, and the order follows the
                    // position sort.
                    for (child in snapshot.children) child.getValue(Artist::class.java)?.let { artists.add(it) }
                    view?.onArtistsLoaded(artists)
                }

                // A failed read shows as an empty result.
                override fun onCancelled(error: DatabaseError) {
                    view?.onArtistsLoaded(emptyList())
                }
            })
    }
}
