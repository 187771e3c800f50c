/*
 * Each view is lateinit and must be set after the layout is inflated; reading one before that
 * throws UninitializedPropertyAccessException.
 */
package bindings

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** The views of the Artists tab (layout fragment_artist). */
class ArtistBinding {
    lateinit var root: CoordinatorLayout
    lateinit var artistsProgressBar: View
    lateinit var artistsRecyclerView: View
    lateinit var discoverArtistContainer: View
    lateinit var featuredArtistRecyclerView: View
    lateinit var featuredArtistTitle: View
    lateinit var toolbar: View
    lateinit var viewAllArtistBottom: View
    lateinit var viewAllArtistTop: View
}
