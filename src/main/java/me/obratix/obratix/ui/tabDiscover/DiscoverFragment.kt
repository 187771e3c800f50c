/*
 * Builds the Discover screen from several database-backed sections: onCreateView inflates the
 * layout, looks up every required view and packs them into a FragmentDiscoverBinding, returning
 * null as soon as one is missing. onViewCreated then creates a DiscoverPresenter, builds adapters
 * over the fragment's own lists, attaches value listeners stored on that presenter, and starts its
 * recommendations coroutine. Each load it starts adds to pendingLoads, and the shared progress bar
 * only hides once hideLoadingIfDone has been called as many times. Playback goes through
 * playVideo, which either hands the list to the shared PlaybackViewModel and navigates to the
 * in-app player or starts a floating player, parking the request in the pending fields while
 * overlay permission is asked for. onDestroyView and onDestroy detach the presenter's listeners
 * and cancel its job.
 */
package me.obratix.obratix.ui.tabDiscover

import actions.Action
import adapters.DiscoverPlaylistAdapter
import adapters.DiscoverViewHolder
import adapters.VideoAdapter
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch3.ScrollListener
import bindings.FragmentDiscoverBinding
import app.integration.TaggedHolder
import app.cache.TypedHolder
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import discover.DiscoverDialogListener
import discover.ui.DiscoverDispatcher
import discover.ui.DiscoverNavListener
import discover.DiscoverPresenter
import discover.ui.DiscoverProvider
import app.dispatch.DelegateHolder
import errors.ErrorReporter
import app.floating.player.PlayerOneUtils
import app.dispatch4.TaggedHandler
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.workers.RecommendationWorker
import app.messaging.NotificationHelper
import app.main.listeners.PlaybackViewModel
import androidx.work.WorkManager
import support.InfiniteAdapter
import support.ViewBinder
import app.dispatch2.TaskDispatcher
import app.ui.AppUtils
import app.ui.OverlayGrantedCallback
import app.ui.OverlayPermissionChecker
import androidx.work.OneTimeWorkRequest

/**
 * The fragment is itself registered as the featured carousel's item-changed listener (through
 * ViewBinder's bindViewHolder) and receives the overlay-permission result through onGranted.
 */
class DiscoverFragment : Fragment(), ViewBinder, OverlayGrantedCallback {

    /**
     * These lists are fields of the fragment, so they outlive its view; onViewCreated checks
     * isEmpty on some of them to skip reloading sections that already have data. Adapters are
     * built over these same instances, so they must be changed in place (clear, addAll, then
     * notify) rather than replaced.
     */
    val featuredPlaylists = arrayListOf<Playlist>()
    val featuredVideos = arrayListOf<Video>()
    val recentVideos = arrayListOf<Video>()
    val recommendations = arrayListOf<Video>()
    val youtubePlaylists = arrayListOf<Playlist>()
    val spotifyPlaylists = arrayListOf<Playlist>()
    val billboardPlaylists = arrayListOf<Playlist>()
    /**
     * All lateinit adapters are assigned in onViewCreated; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFeaturedPlaylistAdapter: DiscoverPlaylistAdapter
    lateinit var mFeaturedVideosAdapter: VideoAdapter
    lateinit var mRecommendationsAdapter: VideoAdapter
    lateinit var mDiscoverYoutubePlaylistAdapter: DiscoverPlaylistAdapter
    lateinit var mDiscoverSpotifyPlaylistAdapter: DiscoverPlaylistAdapter
    lateinit var mDiscoverBillboardPlaylistAdapter: DiscoverPlaylistAdapter
    /**
     * Wraps mFeaturedPlaylistAdapter for the carousel; its toRealPosition maps a carousel position
     * back to an index in featuredPlaylists.
     */
    lateinit var mInfiniteScrollWrapper: InfiniteAdapter
    /**
     * Assigned only when onCreateView finds every required view; otherwise it stays unassigned.
     */
    lateinit var binding: FragmentDiscoverBinding

    // 👉 Player options
    var useInAppPlayer = false

    // 👉 MVP vars
    lateinit var mDiscoverPresenter: DiscoverPresenter

    // 👉 Global variables
    var currentUser: FirebaseUser? = null
    /**
     * Only read in onViewCreated, to set the playlist-of-the-day title when it is already known.
     */
    var playlistOfTheDay: Playlist? = null
    var recentVideosPlaylist: Playlist? = null
    /**
     * Count of loads still outstanding; onViewCreated adds one per load it starts and
     * hideLoadingIfDone takes one away.
     */
    var pendingLoads = 0
    /**
     * Together with pendingPosition and pendingPlaylist, holds a play request parked by playVideo
     * while overlay permission is missing; -1 as the position means no request.
     */
    var pendingPlaylistList: List<Video>? = null
    var pendingPosition: Int = -1
    var pendingPlaylist: Playlist? = null
    /**
     * Kept so detachSourceListeners can remove the spotify and youtube listeners from the same
     * child nodes they were added under; the billboard listener is kept on the presenter instead.
     */
    private var mSpotifyListener: DiscoverDispatcher? = null
    private var mYouTubeListener: NotificationHelper? = null
    /**
     * ViewModelLazy takes the store, factory and extras producers in that order, so the three
     * DiscoverProvider instances supply those three parts for the PlaybackViewModel shared with
     * the player.
     */
    val viewModel by ViewModelLazy(
        PlaybackViewModel::class,
        DiscoverProvider(this, 0),
        DiscoverProvider(this, 2),
        DiscoverProvider(this, 1)
    )

    // 👉 Listener
    val overlayInfo by lazy { TaskDispatcher(this, 20).invoke() as OverlayPermissionChecker }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; results are handled by Action.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), Action(this, 11))

    // 👉 Video click listeners
    val featuredVideoListener = TypedHolder(this, 26)
    /**
     * Click listeners handed to the three VideoAdapter instances built in onViewCreated.
     */
    val recentVideoListener = TaggedHolder(this, 28)
    val recommendationListener = TaggedHandler(this, 26)

    // ---------------- Lifecycle Methods ----------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ✅ Inflate the layout
        val view = inflater.inflate(R.layout.fragment_discover, container, false)

        // Helper function to safely find views and bail out if not found
        fun <T : View> findViewOrBail(id: Int): T? {
            // The local function returns only from itself; each caller chains ?: return null so
            // that a missing view makes onCreateView return null.
            @Suppress("UNCHECKED_CAST")
            return view.findViewById<T>(id) ?: run {
                // getResourceName gives the full name, for example
                // "me.obratix.obratix:id/discoverProgressBar", so the report says which view is
                // absent.
                ErrorReporter.report("Missing required view with ID: ${view.resources.getResourceName(id)}")
                // run is inline, so this return leaves findViewOrBail itself, not just the lambda.
                return null
            }
        }

        // 🔍 Safely find each view
        val appBarLayout = findViewOrBail<AppBarLayout>(R.id.appBarLayoutDiscover) ?: return null
        val billboardContainer =
            findViewOrBail<ConstraintLayout>(R.id.discoverBillboardPlaylistsContainer) ?: return null
        val billboardRecycler =
            findViewOrBail<RecyclerView>(R.id.discoverBillboardPlaylistsRecyclerView) ?: return null
        val billboardTitle =
            findViewOrBail<TextView>(R.id.discoverBillboardPlaylistsTitle) ?: return null
        val progressBar = findViewOrBail<ProgressBar>(R.id.discoverProgressBar) ?: return null
        val discoverScrollView =
            findViewOrBail<NestedScrollView>(R.id.discoverScrollView) ?: return null
        val spotifyContainer =
            findViewOrBail<ConstraintLayout>(R.id.discoverSpotifyPlaylistsContainer) ?: return null
        val spotifyRecycler =
            findViewOrBail<RecyclerView>(R.id.discoverSpotifyPlaylistsRecyclerView) ?: return null
        val spotifyTitle =
            findViewOrBail<TextView>(R.id.discoverSpotifyPlaylistsTitle) ?: return null
        val youtubeContainer =
            findViewOrBail<ConstraintLayout>(R.id.discoverYoutubePlaylistsContainer) ?: return null
        val youtubeRecycler =
            findViewOrBail<RecyclerView>(R.id.discoverYoutubePlaylistsRecyclerView) ?: return null
        val youtubeTitle = findViewOrBail<TextView>(R.id.discoverYoutubePlaylistsTitle) ?: return null
        val featuredInfo = findViewOrBail<TextView>(R.id.featuredPlaylistsInfo) ?: return null
        val featuredRecycler =
            findViewOrBail<DiscreteScrollView>(R.id.featuredPlaylistsRecyclerView) ?: return null
        val featuredTitle = findViewOrBail<TextView>(R.id.featuredPlaylistsTitle) ?: return null
        val playlistOfTheDayContainer =
            findViewOrBail<ConstraintLayout>(R.id.playlistOfTheDayContainer) ?: return null
        val playlistOfTheDayRecyclerView =
            findViewOrBail<RecyclerView>(R.id.playlistOfTheDayRecyclerView) ?: return null
        val playlistOfTheDayTitle =
            findViewOrBail<TextView>(R.id.playlistOfTheDayTitle) ?: return null
        val recentlyPlayedContainer =
            findViewOrBail<ConstraintLayout>(R.id.recentlyPlayedContainer) ?: return null
        val recentlyPlayedRecyclerView =
            findViewOrBail<RecyclerView>(R.id.recentlyPlayedRecyclerView) ?: return null
        val recentlyPlayedTitle =
            findViewOrBail<TextView>(R.id.recentlyPlayedTitle) ?: return null
        val recommendationsContainer =
            findViewOrBail<ConstraintLayout>(R.id.recommendationsContainer) ?: return null
        val recommendationsRecyclerView =
            findViewOrBail<RecyclerView>(R.id.recommendationsRecyclerView) ?: return null
        val recommendationsTitle = findViewOrBail<TextView>(R.id.recommendationsTitle) ?: return null
        val toolbarDiscover = findViewOrBail<Toolbar>(R.id.toolbarDiscover) ?: return null
        val viewAllBillboardPlaylistsBtn =
            findViewOrBail<Button>(R.id.viewAllBillboardPlaylistsBtn) ?: return null
        val viewAllPlaylistOfTheDay = findViewOrBail<Button>(R.id.viewAllPlaylistOfTheDay) ?: return null
        val viewAllPlaylistsBottom = findViewOrBail<Button>(R.id.viewAllPlaylistsBottom) ?: return null
        val viewAllRecentlyPlayed = findViewOrBail<Button>(R.id.viewAllRecentlyPlayed) ?: return null
        val viewAllRecommendations = findViewOrBail<Button>(R.id.viewAllRecommendations) ?: return null
        val viewAllSpotifyPlaylistsBtn =
            findViewOrBail<Button>(R.id.viewAllSpotifyPlaylistsBtn) ?: return null
        val viewAllYoutubePlaylistsBtn =
            findViewOrBail<Button>(R.id.viewAllYoutubePlaylistsBtn) ?: return null

        // ✨ Binding object construction
        binding = FragmentDiscoverBinding().apply {
            // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
            this.root = view as CoordinatorLayout
            this.billboardContainer = billboardContainer
            this.billboardRecycler = billboardRecycler
            this.progressBar = progressBar
            this.spotifyContainer = spotifyContainer
            this.spotifyRecycler = spotifyRecycler
            this.youtubeContainer = youtubeContainer
            this.youtubeRecycler = youtubeRecycler
            this.featuredInfo = featuredInfo
            this.featuredRecycler = featuredRecycler
            this.featuredTitle = featuredTitle
            this.playlistOfTheDayContainer = playlistOfTheDayContainer
            this.playlistOfTheDayRecycler = playlistOfTheDayRecyclerView
            this.playlistOfTheDayTitle = playlistOfTheDayTitle
            this.recentlyPlayedContainer = recentlyPlayedContainer
            this.recentlyPlayedRecycler = recentlyPlayedRecyclerView
            this.recommendationsContainer = recommendationsContainer
            this.recommendationsRecycler = recommendationsRecyclerView
            this.toolbar = toolbarDiscover
            this.viewAllBillboard = viewAllBillboardPlaylistsBtn
            this.viewAllPlaylistOfTheDay = viewAllPlaylistOfTheDay
            this.viewAllPlaylists = viewAllPlaylistsBottom
            this.viewAllRecentlyPlayed = viewAllRecentlyPlayed
            this.viewAllRecommendations = viewAllRecommendations
            this.viewAllSpotify = viewAllSpotifyPlaylistsBtn
            this.viewAllYoutube = viewAllYoutubePlaylistsBtn
        }

        // ✅ return as CoordinatorLayout
        return view as CoordinatorLayout
    }

    /**
     * Runs on each view teardown, while the presenter and its remaining listeners stay until
     * onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The source listeners are added again in onViewCreated, so they are detached with each view.
        if (::mDiscoverPresenter.isInitialized) detachSourceListeners(mDiscoverPresenter)
    }

    /**
     * Removes each source listener from the same child node ("spotify", "youtube", "billboard")
     * whose query it was added to. Only the fragment's two fields are nulled, so a second call
     * skips those two; the billboard listener reference stays on the presenter.
     */
    private fun detachSourceListeners(presenter: DiscoverPresenter) {
        mSpotifyListener?.let { presenter.mPlaylistsRef.child("spotify").removeEventListener(it) }
        mYouTubeListener?.let { presenter.mPlaylistsRef.child("youtube").removeEventListener(it) }
        presenter.mPlaylistsListener?.let { presenter.mPlaylistsRef.child("billboard").removeEventListener(it) }
        mSpotifyListener = null
        mYouTubeListener = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // 👉 Stop the loading job and detach every database listener
        // A fragment restored on the back stack (after a recreate) never got a view, so no presenter.
        if (!::mDiscoverPresenter.isInitialized) return
        // A local copy so every removal below reads the same presenter.
        val presenter = mDiscoverPresenter
        // The job runs on a standalone main-thread scope rather than lifecycleScope, so nothing
        // else cancels it when the fragment is destroyed.
        presenter.mLoadJob?.cancel(null)
        // Each removal runs only when its listener was set, that is, only for loads that were
        // started.
        presenter.mFeaturedPlaylistsListener?.let { presenter.mFeaturedPlaylistsRef.removeEventListener(it) }
        presenter.mPlaylistsListener?.let { presenter.mPlaylistsRef.removeEventListener(it) }
        presenter.mPlaylistOfTheDayVideosListener?.let { presenter.mPlaylistOfTheDayVideosRef.removeEventListener(it) }
        presenter.mFeaturedVideosListener?.let { presenter.mFeaturedVideosRef.removeEventListener(it) }
        presenter.mRecentlyPlayedListener?.let { presenter.mRecentlyPlayedRef.removeEventListener(it) }
    }

    /**
     * Both arguments are ignored; the current carousel position is read from the wrapper's layout
     * manager and mapped to a real index before reading featuredPlaylists, so the title and info
     * follow the centred item.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val realPosition = mInfiniteScrollWrapper.toRealPosition(mInfiniteScrollWrapper.layoutManager.currentPosition)
        (binding.featuredTitle as TextView).text = featuredPlaylists[realPosition].name
        (binding.featuredInfo as TextView).text = featuredPlaylists[realPosition].info
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Replays the parked request only when all three pending fields are set.
     */
    override fun onGranted() {
        if (pendingPlaylistList != null && pendingPlaylist != null && pendingPosition != -1) {
            playVideo(requireContext(), pendingPlaylist!!, pendingPlaylistList!!, pendingPosition)
        }

        // Cleared in every case, so a later grant does not replay an old request.
        pendingPlaylistList = null
        pendingPosition = -1
        pendingPlaylist = null
    }

    /**
     * Same rule as the other adapters: assigned in onViewCreated and read by updateRecentVideos.
     */
    lateinit var mRecentVideosAdapter: VideoAdapter
    /**
     * Runs on each new view. Loads for the featured sections start only when their lists are
     * empty, while the recently played, recommendations and source playlist loads start every
     * time.
     */
    override fun onViewCreated(
        view: View,
        @Suppress("UNUSED_PARAMETER") savedInstanceState: Bundle?
    ) {

        // Set Title
        getActivity()?.setTitle("")
        (getActivity() as AppCompatActivity).setSupportActionBar(binding.toolbar as Toolbar)
        (binding.toolbar as Toolbar).setTitle(R.string.app_name)
        // The app bar was only checked in onCreateView, not stored, so it is looked up again here.
        view.findViewById<AppBarLayout>(R.id.appBarLayoutDiscover)
            .addOnOffsetChangedListener(ScrollListener(4, this))

        // 🎯 Looking up the Navigation Controller
        findNavController()

        // 👉 Presenter initialization
        mDiscoverPresenter = DiscoverPresenter(this, requireContext())

        // 👉 Featured RecyclerView
        mFeaturedPlaylistAdapter = DiscoverPlaylistAdapter(featuredPlaylists, true)

        // 👉 Playlist Adapters
        mDiscoverSpotifyPlaylistAdapter = DiscoverPlaylistAdapter(spotifyPlaylists, false)
        mDiscoverYoutubePlaylistAdapter = DiscoverPlaylistAdapter(youtubePlaylists, false)
        mDiscoverBillboardPlaylistAdapter = DiscoverPlaylistAdapter(billboardPlaylists, false)

        // Featured videos adapter
        mFeaturedVideosAdapter = VideoAdapter(featuredVideos, featuredVideoListener)
        // Recent videos adapter
        mRecentVideosAdapter = VideoAdapter(recentVideos, recentVideoListener)
        // 👉 Recommendations
        mRecommendationsAdapter = VideoAdapter(recommendations, recommendationListener)
        // The carousel gets the wrapper, not the adapter itself, so positions it reports are
        // wrapper positions that need toRealPosition.
        mInfiniteScrollWrapper = InfiniteAdapter.wrap(mFeaturedPlaylistAdapter)
        (binding.featuredRecycler as DiscreteScrollView).adapter = mInfiniteScrollWrapper

        (binding.featuredRecycler as DiscreteScrollView).setItemTransformer(ScaleTransformer())
        (binding.featuredRecycler as DiscreteScrollView).addOnItemChangedListener(this)

        // Calculate spans once
        val spanCount = AppUtils.getGridSpanCount(requireContext())

        // Setup RecyclerViews
        (binding.spotifyRecycler as RecyclerView).apply {
            // The span count computed above is reused for all three grids; onConfigurationChanged
            // updates it in place later.
            layoutManager = GridLayoutManager(getContext(), spanCount)
            adapter = mDiscoverSpotifyPlaylistAdapter
            // With nested scrolling off, the grid does not scroll on its own, and the outer
            // NestedScrollView scrolls the page.
            isNestedScrollingEnabled = false
        }

        (binding.youtubeRecycler as RecyclerView).apply {
            layoutManager = GridLayoutManager(getContext(), spanCount)
            adapter = mDiscoverYoutubePlaylistAdapter
            isNestedScrollingEnabled = false
        }

        (binding.billboardRecycler as RecyclerView).apply {
            layoutManager = GridLayoutManager(getContext(), spanCount)
            adapter = mDiscoverBillboardPlaylistAdapter
            isNestedScrollingEnabled = false
        }

        // Featured videos adapter
        (binding.playlistOfTheDayRecycler as RecyclerView).adapter = mFeaturedVideosAdapter
        (binding.playlistOfTheDayRecycler as RecyclerView).layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

        // Update the title
        playlistOfTheDay?.let {
            (binding.playlistOfTheDayTitle as TextView).text = it.name
        }

        // 👉 Only show loading if list is empty
        if (featuredVideos.isEmpty()) {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (binding.playlistOfTheDayContainer as ConstraintLayout).visibility = View.GONE
            // Counts this load for the progress bar; the bar stays visible until hideLoadingIfDone
            // has been called once for it.
            pendingLoads++
            val presenter = mDiscoverPresenter
            // The ref is stored on the presenter so that onDestroy can remove the listener later.
            val featuredVideosRef = presenter.mDatabase.reference.child("featured-videos")
            presenter.mFeaturedVideosRef = featuredVideosRef
            val videosListener = TaggedHolder(presenter, 29)
            presenter.mFeaturedVideosListener = videosListener
            // limitToFirst without an orderBy call takes the first 15 children in key order.
            featuredVideosRef.limitToFirst(15).addValueEventListener(videosListener)
        }

        // 👉 Only show loading if list is empty
        if (featuredPlaylists.isEmpty()) {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (binding.featuredTitle as TextView).visibility = View.GONE
            (binding.featuredInfo as TextView).visibility = View.GONE
            // Counts the featured playlists load.
            pendingLoads++
            val presenter = mDiscoverPresenter
            // Ordered by each child's "position" value, with no limit.
            val featuredPlaylistsQuery = presenter.mFeaturedPlaylistsRef.orderByChild("position")
            val playlistsListener = TypedHolder(presenter, 27)
            featuredPlaylistsQuery.addValueEventListener(playlistsListener)
            // Stored so that onDestroy can remove it.
            presenter.mFeaturedPlaylistsListener = playlistsListener
        }

        // 👉 Current User
        currentUser = FirebaseAuth.getInstance().currentUser
        // Schedule background tasks
        val workRequest = OneTimeWorkRequest.Builder(RecommendationWorker::class.java).build()
        // A new one-time request is enqueued on every view creation.
        WorkManager.getInstance(requireContext()).enqueue(workRequest)

        // Sync runs only for a signed-in user; with no user, the load job shows whatever Room
        // already holds.
        if (currentUser != null) {
            // Brings the user's stored recommendations into Room, where the load job shows them.
            val contextAction = TaggedHolder(requireContext(), 9)
            // lifecycleScope belongs to the fragment, not the view, so the sync survives view
            // recreation and is cancelled on destroy.
            lifecycleScope.launch { contextAction.syncFromRemote(currentUser) }
        }

        (binding.recentlyPlayedRecycler as RecyclerView).adapter = mRecentVideosAdapter
        (binding.recentlyPlayedRecycler as RecyclerView).layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        // 👉 Only show loading if list is empty
        if (recentVideos.isEmpty()) {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (binding.recentlyPlayedContainer as ConstraintLayout).visibility = View.GONE

            // Either branch reloads recently played, counts it, and hides its container until
            // updateRecentVideos shows it.
            pendingLoads++
            mDiscoverPresenter.getRecentlyPlayed(currentUser)
        } else {
            (binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (binding.recentlyPlayedContainer as ConstraintLayout).visibility = View.GONE

            // Same steps as the branch above, so a filled list is still refreshed.
            pendingLoads++
            mDiscoverPresenter.getRecentlyPlayed(currentUser)
        }

        (binding.recommendationsRecycler as RecyclerView).adapter = mRecommendationsAdapter
        (binding.recommendationsRecycler as RecyclerView).layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

        // 👉 Restart the loading job on the main dispatcher
        val presenter = mDiscoverPresenter
        // The previous view's job is cancelled first, so only one loadRecommendations runs at a
        // time.
        presenter.mLoadJob?.cancel(null)
        // Started on its own scope, not tied to the lifecycle; onDestroy cancels it explicitly.
        presenter.mLoadJob = CoroutineScope(Dispatchers.Main).launch { presenter.loadRecommendations() }

        // 👉 Fetch from DB
        (binding.progressBar as ProgressBar).visibility = View.VISIBLE
        (binding.youtubeContainer as ConstraintLayout).visibility = View.GONE
        (binding.spotifyContainer as ConstraintLayout).visibility = View.GONE
        (binding.billboardContainer as ConstraintLayout).visibility = View.GONE
        (binding.viewAllPlaylists as Button).visibility = View.GONE

        // One count for each of the three source queries below. On a fresh fragment the total is 1
        // + 1 + 1 + 3 = 6; when the featured lists are already filled it is 4.
        pendingLoads += 3

        // Listen for the playlists of each source
        val spotifyQuery = mDiscoverPresenter.mPlaylistsRef.child("spotify").orderByChild("position").limitToFirst(9)
        // Listens to the first nine spotify playlists ordered by "position"; kept in
        // mSpotifyListener for removal.
        val spotifyListener = DiscoverDispatcher(mDiscoverPresenter, 0)
        spotifyQuery.addValueEventListener(spotifyListener)
        mSpotifyListener = spotifyListener

        // Same nine-item, position-ordered query for the youtube node.
        val youTubeQuery = mDiscoverPresenter.mPlaylistsRef.child("youtube").orderByChild("position").limitToFirst(9)
        val youTubeListener = NotificationHelper(mDiscoverPresenter, 25)
        youTubeQuery.addValueEventListener(youTubeListener)
        mYouTubeListener = youTubeListener

        val billboardQuery = mDiscoverPresenter.mPlaylistsRef.child("billboard").orderByChild("position").limitToFirst(9)
        // Stored on the presenter rather than the fragment, which is where detachSourceListeners
        // and onDestroy read it from.
        val billboardListener = DelegateHolder(mDiscoverPresenter, 25)
        billboardQuery.addValueEventListener(billboardListener)
        mDiscoverPresenter.mPlaylistsListener = billboardListener

        // 👉 Main Buttons
        (binding.viewAllPlaylistOfTheDay as Button).setOnClickListener(DiscoverNavListener(this, 0))
        (binding.viewAllRecentlyPlayed as Button).setOnClickListener(DiscoverNavListener(this, 1))
        (binding.viewAllRecommendations as Button).setOnClickListener(DiscoverNavListener(this, 2))
        (binding.viewAllSpotify as Button).setOnClickListener(DiscoverNavListener(this, 3))
        (binding.viewAllYoutube as Button).setOnClickListener(DiscoverNavListener(this, 4))
        (binding.viewAllBillboard as Button).setOnClickListener(DiscoverNavListener(this, 5))
        (binding.viewAllPlaylists as Button).setOnClickListener(DiscoverNavListener(this, 6))
    }

    /**
     * Only the span counts change; the as? casts skip any grid whose layout manager is not a
     * GridLayoutManager.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Recompute span count
        val newSpanCount = AppUtils.getGridSpanCount(requireContext())

        // Update existing GridLayoutManagers
        ((binding.spotifyRecycler as RecyclerView).layoutManager as? GridLayoutManager)?.setSpanCount(newSpanCount)
        ((binding.youtubeRecycler as RecyclerView).layoutManager as? GridLayoutManager)?.setSpanCount(newSpanCount)
        ((binding.billboardRecycler as RecyclerView).layoutManager as? GridLayoutManager)?.setSpanCount(newSpanCount)
    }

    /**
     * Decrements before testing, so the Nth call hides the bar after N counted loads. Using <= 0
     * keeps the bar hidden if more calls arrive than loads were counted; for example, with 6
     * pending loads the sixth call hides it.
     */
    fun hideLoadingIfDone() {
        pendingLoads--

        if (pendingLoads <= 0) {
            (binding.progressBar as ProgressBar).visibility = View.GONE
        }
    }

    /**
     * Counts as one finished load whether or not the list is empty.
     */
    fun updateRecentVideos(list: ArrayList<Video>, playlist: Playlist) {
        hideLoadingIfDone()

        // An empty result hides the section instead of clearing the list, so the adapter keeps its
        // previous items.
        if (list.isNotEmpty()) {
            (binding.recentlyPlayedContainer as ConstraintLayout).visibility = View.VISIBLE
            // Copied into recentVideos in place because the adapter holds that list instance.
            recentVideosPlaylist = playlist
            recentVideos.clear()
            recentVideos.addAll(list)
            mRecentVideosAdapter.notifyDataSetChanged()
        } else {
            (binding.recentlyPlayedContainer as ConstraintLayout).visibility = View.GONE
        }
    }

    /**
     * Preferences are read on every call, so a change to the player settings takes effect on the
     * next play. Mode 0 is MODE_PRIVATE.
     */
    fun playVideo(context: Context, playlist: Playlist, playlistVideos: List<Video>, position: Int) {
        val prefs = requireContext().getSharedPreferences("SETTINGS_PREF_KEY", 0)

        useInAppPlayer = prefs.getBoolean("PLAYER_OPTION", false)
        val forceYTPlayer = prefs.getBoolean("FORCE_YT_PLAYER", false)
        // Either flag sends playback to the in-app player: the list goes to the shared view model
        // and play_position tells the player where to start.
        if (forceYTPlayer || useInAppPlayer) {
            viewModel.setPlaylist(position, playlistVideos)
            val bundle = Bundle()
            bundle.putInt("play_position", position)
            findNavController()
                .navigate(R.id.action_global_youtubePlayerFragment, bundle, null)
            return
        } else {
            // Reading overlayInfo here runs its lazy initializer on first use.
            if (Settings.canDrawOverlays(overlayInfo.context)) {
                PlayerOneUtils.startFloatingPlayer(position, context, playlist.name, playlistVideos)
            } else {
                // Parked before the dialog is shown so that onGranted or showInAppPlayerDialog can
                // resume it after the user answers.
                pendingPlaylistList = playlistVideos
                pendingPosition = position
                pendingPlaylist = playlist

                val builder = AlertDialog.Builder(context, R.style.CustomAlertDialog)
                builder.setTitle("Permission Required")
                builder.setMessage("Overlay permission is required to play video in a floating window. Look for ObraTix in the list of apps and enable 'Allow display over other apps'")
                // Both buttons are handled by DiscoverDialogListener with this fragment.
                builder.setNegativeButton("Deny", DiscoverDialogListener(this, 0))
                builder.setPositiveButton("Accept", DiscoverDialogListener(this, 1))

                val dialog: Dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Returns without a dialog when the fragment is detached or nothing is parked. Only the list
     * and position are checked here, not pendingPlaylist.
     */
    fun showInAppPlayerDialog() {
        if (!isAdded() || getContext() == null) return

        // ✅ Check if playlist and position were set
        if (pendingPlaylistList == null || pendingPosition == -1) return

        val context = requireContext()
        val builder = AlertDialog.Builder(context, R.style.CustomAlertDialog)
        builder.setTitle("Permission Denied")
        builder.setMessage("Floating player requires overlay permission. Would you like to use the in-app player instead?")
        builder.setPositiveButton("Use In-App Player", DiscoverDialogListener(this, 2))
        builder.setNegativeButton("Cancel", DiscoverDialogListener(this, 3))
        builder.show()
    }

    /**
     * The tab index reaches the playlists screen as "selected_tab_index" in the navigation bundle.
     */
    fun openDiscoverPlaylists(tabIndex: Int) {
        val bundle = Bundle()
        bundle.putInt("selected_tab_index", tabIndex)
        val context = getContext()
        findNavController().navigate(
            R.id.action_navigation_discover_to_discoverPlaylistFragment,
            bundle,
            null
        )
    }
}
