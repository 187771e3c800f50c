/*
 * Holds the Discover screen's views, grouped by section; most sections have a container, a
 * recycler and a view-all button. Every field is lateinit, so each must be assigned before its
 * first read, which otherwise throws UninitializedPropertyAccessException.
 */
package bindings

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.DiscreteScrollView

/** The views of fragment_discover that DiscoverFragment looks up in onCreateView. */
class FragmentDiscoverBinding {
    lateinit var root: CoordinatorLayout
    lateinit var billboardContainer: ConstraintLayout
    lateinit var billboardRecycler: RecyclerView
    /**
     * One progress bar serves the whole screen rather than one per section.
     */
    lateinit var progressBar: ProgressBar
    lateinit var spotifyContainer: ConstraintLayout
    lateinit var spotifyRecycler: RecyclerView
    lateinit var youtubeContainer: ConstraintLayout
    lateinit var youtubeRecycler: RecyclerView
    lateinit var featuredInfo: TextView
    /**
     * The featured row is a DiscreteScrollView, not a RecyclerView, and has its own title and info
     * text.
     */
    lateinit var featuredRecycler: DiscreteScrollView
    lateinit var featuredTitle: TextView
    lateinit var playlistOfTheDayContainer: ConstraintLayout
    lateinit var playlistOfTheDayRecycler: RecyclerView
    lateinit var playlistOfTheDayTitle: TextView
    lateinit var recentlyPlayedContainer: ConstraintLayout
    lateinit var recentlyPlayedRecycler: RecyclerView
    lateinit var recommendationsContainer: ConstraintLayout
    lateinit var recommendationsRecycler: RecyclerView
    lateinit var toolbar: Toolbar
    lateinit var viewAllBillboard: Button
    lateinit var viewAllPlaylistOfTheDay: Button
    /**
     * viewAllPlaylists has no container or recycler of its own here.
     */
    lateinit var viewAllPlaylists: Button
    lateinit var viewAllRecentlyPlayed: Button
    lateinit var viewAllRecommendations: Button
    lateinit var viewAllSpotify: Button
    lateinit var viewAllYoutube: Button
}
