/*
 * Shared state for the Charts tab. The refs are lateinit and must be assigned before they are
 * read, while the listeners start out null.
 */
package charts

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The Charts tab's presenter: the database it reads, and the nodes and listeners that the tab
 * attaches, kept so that onDestroyView can remove each listener from the node it was added to.
 */
class Browser(@JvmField val fragment: Any) {
    @JvmField
    val database: FirebaseDatabase = FirebaseDatabase.getInstance()

    lateinit var mChartFeaturedPlaylistsRef: DatabaseReference
    lateinit var mChartsByCountryPlaylistsRef: DatabaseReference
    lateinit var mChartsByYoutubeRef: DatabaseReference

    /**
     * Each listener must be removed from the ref it was added to; removing it from another node
     * leaves it attached.
     */
    @JvmField
    var featuredListener: ValueEventListener? = null

    @JvmField
    var countryListener: ValueEventListener? = null

    @JvmField
    var youtubeListener: ValueEventListener? = null
}
