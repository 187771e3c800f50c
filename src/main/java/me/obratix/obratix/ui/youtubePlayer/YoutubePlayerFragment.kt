/*
 * Hosts an embedded YouTube player that plays a queue of Video items, with a two-tab pager in
 * portrait and a layout without the app's bars in landscape or fullscreen. In onViewCreated the
 * queue comes from navigation arguments or, failing that, from the activity-scoped
 * PlaybackViewModel, and the player is initialized by hand with custom options. Video switches in
 * this class all go through loadVideo: the next/previous buttons, a PLAY_VIDEO broadcast, a
 * removed item and a deferred request. loadVideo loads the clip, posts a recently-played task and
 * starts the playback notification, so currentVideoIndex must point at the new entry before it
 * runs. A request made before the player is ready is parked in pendingVideoId and replayed from
 * onReady. Playlist actions for signed-in users go to VideosPresenter, which answers through
 * showTrackOptions, setVideos and showError; signed-out users get a sign-in dialog instead.
 */
package me.obratix.obratix.ui.youtubePlayer

import hk.VideoActionListener
import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import databinding.FragmentYoutubePlayerBinding
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import app.playback2.NowPlayingFragment
import app.playback2.PlaybackManager
import app.playback2.YoutubePlayerEventListener
import app.playback2.YoutubePlayerTask
import app.recentlyplayed.RecentlyPlayedRepository
import player.PlayerPagerAdapter
import player.QueueState
import app.playback2.RelatedVideosFragment
import presenter.PlaylistActions
import presenter.VideosPresenter
import app.main.listeners.PlaybackViewModel
import kotlin.math.abs

/**
 * Acts as the VideoActionListener for the video lists and as the PlaylistActions view of
 * VideosPresenter, so the presenter's results arrive here as callbacks.
 */
class YoutubePlayerFragment : Fragment(), VideoActionListener, PlaylistActions {

    /**
     * Created in onViewCreated and added and removed in onStart and onStop; onViewCreated runs
     * before onStart, so the lateinit is set by the time it is added.
     */
    private lateinit var mAuthStateListener: FirebaseAuth.AuthStateListener
    /**
     * Kept up to date only by mAuthStateListener; null means signed out, which routes playlist
     * actions to the login dialog.
     */
    var currentUser: FirebaseUser? = null
    lateinit var mDisplayVideosPresenter: VideosPresenter
    /**
     * Non-null only between onCreateView and onDestroyView; setVideos checks it because presenter
     * callbacks can arrive after the view is gone.
     */
    private var _binding: FragmentYoutubePlayerBinding? = null
    /**
     * Assigned in onReady and cleared in onDestroyView; while it is null, loadVideo parks the
     * request instead of playing.
     */
    var youTubePlayer: YouTubePlayer? = null

    private var isFullscreen = false  // Track fullscreen state
    /**
     * Shared position in videoList that loadVideo, the notification and the next/previous guards
     * all read; callers change it before calling loadVideo.
     */
    var currentVideoIndex = 0 // Track current index
    /**
     * Replaced, not refilled, in onViewCreated; the pager adapter gets a copy, so later changes
     * here do not reach the pages.
     */
    var videoList = ArrayList<Video>()
    var playerContainer: ConstraintLayout? = null
    // Set while FullscreenToggleCallback holds the player in its fullscreen container.
    var isOrientationLocked = false

    /**
     * Latest playlists from the presenter, copied into the pager's child fragments by setVideos.
     */
    val playlists = ArrayList<Playlist>()

    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifetime code may
     * use it.
     */
    val binding get() = _binding!!
    fun showMessage(message:String){
        // Anchored to the activity's content view rather than to this fragment's view, so the
        // message still shows while the fragment layout is partly hidden.
        val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    /**
     * Null until the first onViewCreated records the orientation at that point; a later change to
     * portrait turns true into false, and it is not set back to true.
     */
    var isLandscapeAtStart: Boolean? = null
    /**
     * Needs the activity to handle orientation changes itself; otherwise the fragment is recreated
     * and onViewCreated picks the layout instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT &&
            isLandscapeAtStart == true
        ) {
            isLandscapeAtStart = false
        }

        // Leave the layout alone while the player is in fullscreen
        if (!isUserFullscreen && !isFullscreen) {
            // Portrait restores the tabs, the app bars and the bottom margin; landscape hides them
            // and lets the player fill the screen.
            when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> showMainChrome()
                Configuration.ORIENTATION_LANDSCAPE -> hideMainChrome()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentYoutubePlayerBinding.inflate(inflater, container, false)
        return binding.root
    }
    /**
     * Main-thread handler for hideUiRunnable; its callbacks are removed in onDestroyView so the
     * runnable cannot touch a cleared binding.
     */
    val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Undoes hideMainChrome step by step, so the two must be changed together.
     */
    private fun showMainChrome() {
        // TabLayout & ViewPager back
        binding.youtubePlayerTabLayout.visibility = View.VISIBLE
        binding.youtubePlayerViewPager.visibility = View.VISIBLE

        // Bottom nav show
        activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.VISIBLE

        // Toolbar show
        activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.VISIBLE

        // NavHostFragment bottom margin restore
        val fragmentHost = activity?.findViewById<View>(R.id.nav_host_fragment_content_main)
        val params = fragmentHost?.layoutParams as? ViewGroup.MarginLayoutParams
        // Reserves 64 dp for the bottom navigation bar in pixels; at density 2.75 that is 64 ×
        // 2.75 = 176 px, at 1.5 it is 96 px.
        val bottomMarginPx = (64 * resources.displayMetrics.density).toInt()
        params?.apply {
            bottomMargin = bottomMarginPx
        }
        // Setting the params object again is what makes the view lay itself out with the changed
        // margin; editing it in place alone does not request a layout. If the host has no margin
        // params, null is passed on here.
        fragmentHost?.layoutParams = params

        // Wrap-content height lets the player take its own height above the tabs instead of
        // filling the screen.
        binding.youtubePlayerView.layoutParams =
            binding.youtubePlayerView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT   // Player small
            }

        applySystemBarsForOrientation()
    }

    /**
     * Hides the tabs and the app bars, removes the reserved bottom margin and lets the player fill
     * the fragment, for landscape without the player's own fullscreen.
     */
    private fun hideMainChrome() {
        binding.youtubePlayerTabLayout.visibility = View.GONE
        binding.youtubePlayerViewPager.visibility = View.GONE


        activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.GONE
        activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.GONE

        val fragmentHost = activity?.findViewById<View>(R.id.nav_host_fragment_content_main)
        val params = fragmentHost?.layoutParams as? ViewGroup.MarginLayoutParams
        params?.apply {
            bottomMargin = 0   // remove bottom nav reserved space
        }
        fragmentHost?.layoutParams = params

        binding.youtubePlayerView.layoutParams =
            binding.youtubePlayerView.layoutParams.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        // Returns before touching the window when the fragment is no longer attached to an
        // activity.
        val window = activity?.window ?: return
        val controller = WindowInsetsControllerCompat(window, window.decorView)

        controller.hide(WindowInsetsCompat.Type.systemBars())
        // With system bars hidden, a swipe from the edge shows them for a moment and they hide
        // again without code here.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

    }

    /**
     * True only between the FullscreenListener's enter and exit calls; while it is set,
     * orientation changes leave the layout alone.
     */
    var isUserFullscreen = false

    /**
     * Only ever shows the status and navigation bars; it is the counterpart of the hide in
     * hideMainChrome.
     */
    fun applySystemBarsForOrientation() {
        val window = activity?.window ?: return

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.show(WindowInsetsCompat.Type.systemBars())
    }


    /**
     * Puts the activity back the way other screens expect it: free sensor rotation, visible bars
     * and bottom navigation, and the 64 dp margin.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        applySystemBarsForOrientation()
        activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
        activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.VISIBLE
        val fragmentHost = activity?.findViewById<View>(R.id.nav_host_fragment_content_main)
        val params = fragmentHost?.layoutParams as? ViewGroup.MarginLayoutParams
        val bottomMarginPx = (64 * resources.displayMetrics.density).toInt()
        params?.apply {
            bottomMargin = bottomMarginPx
        }
        fragmentHost?.layoutParams = params
        // Pairs with the registration in onViewCreated; the receiver is tied to the view lifetime,
        // not to the whole fragment.
        requireActivity().unregisterReceiver(playVideoReceiver)
        // Stops the notification playback before the player is released, so the notification does
        // not keep a released player.
        PlaybackManager.stopPlayback(requireContext())
        binding.youtubePlayerView.release()
        youTubePlayer = null
        // Cleared after the last binding access here; anything that reads binding later in this
        // method would throw.
        _binding = null
        mainHandler.removeCallbacks(hideUiRunnable)
        hideHandler.removeCallbacks(hideControlsRunnable)
    }
    /**
     * Registered as a property so it exists before the fragment is created, which
     * registerForActivityResult requires.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // On grant, starts the notification for the entry at currentVideoIndex, which
                // loadVideo already moved to; on refusal the video keeps playing without a
                // notification.
                youTubePlayer?.let { player ->
                    PlaybackManager.startPlayback(requireContext(), player, videoList[currentVideoIndex], this@YoutubePlayerFragment)
                }
            }
            pendingVideoId = null
        }
    /**
     * Delay used by scheduleHideControls before the next/previous buttons fade out.
     */
    private val hideDelayMillis = 2000L // 2 seconds
    val hideHandler =
        Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks can cancel exactly the pending hide.
     */
    val hideControlsRunnable = Runnable { hideControls() }
    /**
     * Id of a video asked for before the player was ready; onReady plays it and clears it.
     */
    var pendingVideoId: String? = null
    /**
     * Index saved with pendingVideoId so onReady can restore currentVideoIndex to match the
     * deferred video.
     */
    var pendingVideoIndex: Int = 0
    /**
     * Set whenever loadVideo launches the permission request.
     */
    var notificationPermissionRequested = false

    override fun onVideoAdded(video: Video) {
            // Hands the item's trackUri to whatever installed app handles it; the catch below
            // covers the case where none does.
            var i = Intent(Intent.ACTION_VIEW, Uri.parse(video.trackUri))
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                showMessage("Spotify application not found")
            }
    }

    /**
     * pos must be a valid index into videoList, since the entry at it is loaded at once.
     */
    override fun onVideoRemoved(item: Video, pos: Int) {
        currentVideoIndex = pos

        // Load the new video at the updated position
        loadVideo(videoList[currentVideoIndex].id)
    }

    override fun onVideoShare(video: Video){

        try {
            // setPackage limits the intent to the YouTube app, so without it installed
            // startActivity throws ActivityNotFoundException instead of opening a browser.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video.id))
            i.setPackage("com.google.android.youtube")
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            showMessage("YouTube application not found")
        }
    }

    override fun onVideoOptions(video: Video) {
        // Copied into a local val so Kotlin can smart-cast it; the property is a var that the auth
        // listener can change at any time.
        val currentUser = currentUser

        if (currentUser != null) {
            mDisplayVideosPresenter.showOptions(currentUser, video)
        } else {
            val context = context
            if (context != null) {
                showLoginMotivationDialog(context)
            }
        }
    }

    override fun onPlaylistVideoSelected(playlist: Playlist, video: Video) {
    }

    override fun showError(error: String?, message: String) {
        showMessage(error ?: message)
    }

    override fun onVideoPlay(video: Video) {
        return
    }

    override fun onVideoCheckedChanged(video: Video,checked:Boolean) {
        val currentUser = currentUser

        if (currentUser != null) {
            // Checking an item opens the playlist picker; unchecking removes it from the playlist
            // through the presenter.
            if (checked) {
                mDisplayVideosPresenter.showOptions(currentUser, video)
            } else {
                mDisplayVideosPresenter.removeFromPlaylist(currentUser, video)
            }
        } else {
            val context = context
            if (context != null) {
                showLoginMotivationDialog(context)
            }
        }
    }

    override fun onVideoDetails(item: Video) {
        val currentUser = currentUser

        if (currentUser != null) {
            mDisplayVideosPresenter.addToPlaylist(currentUser, item)
        } else {
            val context = context
            if (context != null) {
                showLoginMotivationDialog(context)
            }
        }
    }

    override fun onVideoRemoveFavorite(item: Video) {
        // Shares plain text naming the track and artist through the system chooser, with the
        // chooser title from share_title.
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, "ObraTix - Discover Great Music \n\nSong : "+item.track+" - "+item.artist+"\n\nDownload: https://play.google.com/store/apps/details?id=me.obratix")
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, resources.getString(R.string.share_title)))
    }

    override fun showTrackOptions(
        allPlaylists: ArrayList<Playlist>,
        item: Video,
        currentUser: FirebaseUser
    ) {
        val options = allPlaylists.map { it.name }
        // Starts at 0 to match the item checked by setSingleChoiceItems, so pressing Add without a
        // tap adds the first playlist. With playlists A, B, C, tapping B gives which = 1, and Add
        // then adds B.
        var selectedPlaylistIndex = 0
        val builder = getAlertDialogBuilder(requireContext())
        builder.setTitle("Select Playlist")
        builder.setIcon(R.drawable.ic_playlist_add_orange_24dp)

        // With no playlists there is no list to choose from, so only a Create New button is
        // offered.
        if (options.isEmpty()) {
            builder.setMessage("No Playlist Found")
            builder.setNegativeButton("Create New") { _, _ ->
                showCreatePlaylistDialog(item,currentUser)
            }
        } else {
            val optionsArray = options.toTypedArray()
            builder.setSingleChoiceItems(optionsArray, 0) { _, which ->
                selectedPlaylistIndex = which
            }

            builder.setPositiveButton("Add") { _, _ ->
                val playlist = allPlaylists[selectedPlaylistIndex]
                mDisplayVideosPresenter.addToPlaylist(currentUser, playlist, item)
            }
            builder.setNegativeButton("Create New") { _, _ ->
                showCreatePlaylistDialog(item,currentUser)
            }
        }
        builder.show()
    }

    /**
     * Called by the presenter with the user's playlists; it keeps a copy and pushes it into the
     * pager's two child fragments.
     */
    override fun setVideos(list: ArrayList<Playlist>) {
        if (_binding == null) return  // Check if view is created
        Log.d("FAV", list.toString())

        playlists.clear()
        playlists.addAll(list)

        // Find currently visible Now Playing fragment
        val nowPlaying = childFragmentManager
            .findFragmentByTag("f0") as? NowPlayingFragment

        // The tags f0 and f1 follow ViewPager2's FragmentStateAdapter naming of its fragments, f
        // plus the item id. A page that is missing, as in landscape where no adapter is set, is
        // skipped by the safe cast.
        nowPlaying?.apply {
            favoriteVideoIds.clear()
            // Fills the favorite id set with the ids of the received Playlist objects.
            favoriteVideoIds.addAll(playlists.map { it.id })
            adapter?.notifyDataSetChanged()
        }
        val relatedFragment = childFragmentManager
            .findFragmentByTag("f1") as? RelatedVideosFragment

        relatedFragment?.apply {
            favorites.clear()
            favorites.addAll(playlists)
            adapter?.notifyDataSetChanged()
        }

    }

    private fun showCreatePlaylistDialog(playlistItem: Video,currentUser: FirebaseUser) {
        val builder = getAlertDialogBuilder(requireContext())
        builder.setTitle("Create New Playlist")
        builder.setIcon(R.drawable.ic_playlist_add_orange_24dp)
        val view = layoutInflater.inflate(R.layout.playlist_create_edit_dialog, null)
        builder.setView(view)

        val nameEditText: EditText = view.findViewById(R.id.et_playlist_name)
        val descriptionEditText: EditText = view.findViewById(R.id.et_playlist_info)

        // The EditText views themselves are handed to the presenter, which reads their text when
        // Create & Add is pressed.
        builder.setPositiveButton("Create & Add") { _, _ ->
            mDisplayVideosPresenter.createPlaylist(nameEditText, descriptionEditText,currentUser,playlistItem)
        }
        builder.setNegativeButton("Cancel") { _, _ ->
            // Dismiss the dialog
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }
    override fun onStart() {
        super.onStart()
        // Listens only while started, so currentUser can change only while the fragment is
        // visible.
        firebaseAuth.addAuthStateListener(mAuthStateListener)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the video when the fragment leaves the foreground; nothing here resumes it on the
        // way back.
        youTubePlayer?.pause()
    }

    override fun onStop() {
        super.onStop()
        firebaseAuth.removeAuthStateListener(mAuthStateListener)
        youTubePlayer?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created here rather than at construction, so presenter callbacks that use binding come
        // after the view exists.
        mDisplayVideosPresenter = VideosPresenter(this)
        if (isLandscapeAtStart == null) {
            isLandscapeAtStart = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }

        // Only mirrors the signed-in user into currentUser; the login dialog's result arrives
        // through this listener as well.
        mAuthStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            currentUser = firebaseAuth.currentUser
        }
        // Sets the starting layout from the current orientation, since onConfigurationChanged
        // fires only on later changes.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideMainChrome()
        } else {
            showMainChrome()
        }

        val lifecycle = viewLifecycleOwner.lifecycle

        // The player view follows the view lifecycle and is released explicitly in onDestroyView.
        lifecycle.addObserver(binding.youtubePlayerView)
        // Automatic initialization must be off before the manual initialize call below with custom
        // options.
        binding.youtubePlayerView.enableAutomaticInitialization = false

        val listener = object : FullscreenListener {
            // Remembers the view the library handed over, so exit removes exactly that view from
            // player_container.
            private var shownFullscreenView: View? = null

            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                // The requested orientation ends at sensor landscape, so the device can turn
                // between the two landscape sides but not to portrait.
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                isUserFullscreen = true
                requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

                // This shows the system bars; only the app's bottom navigation and app bar are
                // hidden for fullscreen.
                applySystemBarsForOrientation()

                val activity = requireActivity()
                activity.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.GONE
                activity.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.GONE
                // view is the onViewCreated parameter captured by this listener. The inline player
                // is hidden and the library's fullscreen view is added filling the container.
                view.findViewById<ConstraintLayout>(R.id.player_container)?.let {
                    it.layoutParams = it.layoutParams.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = 0
                    }
                    binding.youtubePlayerView.visibility = View.GONE
                    it.addView(fullscreenView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    shownFullscreenView = fullscreenView
                }
            }

            override fun onExitFullscreen() {

                isUserFullscreen = false
                // Gives rotation back to the sensor; the next orientation change then redraws the
                // layout through onConfigurationChanged, because isUserFullscreen is now false.
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                requireActivity().findViewById<View>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
                requireActivity().findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.VISIBLE
                applySystemBarsForOrientation()

                // YouTube player container full-screen handling
                val playerContainer = view.findViewById<ConstraintLayout>(R.id.player_container)
                // Resets the container height that onEnterFullscreen set to 0.
                playerContainer.layoutParams = playerContainer.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                shownFullscreenView?.let { playerContainer.removeView(it) }
                shownFullscreenView = null
                binding.youtubePlayerView.visibility = View.VISIBLE
            }
        }
        binding.youtubePlayerView.addFullscreenListener(listener)

        // In landscape the fullscreen button is turned off (0) and in portrait it is on (1);
        // controls stay visible in both.
        val options = IFramePlayerOptions.Builder()
            .controls(1)   // 0 = hide controls, 1 = show controls
            .fullscreen(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0 else 1)
            .build()

        // Initialize the player manually with the options above
        binding.youtubePlayerView.let {
                // youTubePlayerListener is a getter that builds a new object on each read, so only
                // the instance passed here receives onReady.
                it.initialize(youTubePlayerListener, true, options)
            // Playback state, progress and the end of a video go to the notification and the queue.
            it.addYouTubePlayerListener(YoutubePlayerEventListener(this, 0))
            // Pick list from QueueState if available

            val index = queueState.index

            // The navigation arguments take priority over the view model. The index is used only
            // when it is in range: with 3 videos, index 2 is kept, while 5 or −1 falls back to 0.
            if (!queueState.videos.isNullOrEmpty()) {
                videoList = queueState.videos!!.toCollection(ArrayList())
                currentVideoIndex = if (index >= 0 && index < videoList.size) index else 0
            } else {
                @Suppress("UNCHECKED_CAST")
                val tracks = playerViewModel.tracks.value as List<Video>?
                if (!tracks.isNullOrEmpty()) {
                    videoList = ArrayList(tracks)
                    currentVideoIndex = if (index >= 0 && index < videoList.size) {
                        index
                    } else {
                        // With view-model tracks, an out-of-range argument index falls back to the
                        // view model's own currentIndex, taken as is, or 0. With 4 tracks, index
                        // −1 and currentIndex 2 give 2.
                        playerViewModel.currentIndex.value as Int? ?: 0
                    }
                } else {
                    // videoList then stays empty, and the next/previous buttons do nothing because
                    // of their size checks.
                    Log.e("YoutubePlayerFragment", "Video list is null or empty. Cannot initialize player.")
                }
            }

            val currentVideo = queueState.currentVideo
            val filter = IntentFilter("me.obratix.obratix.PLAY_VIDEO")
            // Not exported, so only broadcasts from this app reach the receiver; it is
            // unregistered in onDestroyView.
            ContextCompat.registerReceiver(requireActivity(), playVideoReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)


        }


        // The pager is set up only in portrait; in landscape the tabs are hidden and no adapter is
        // set, so setVideos finds no child fragments.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Gets copies of the lists, so the pages show the queue and favorites as they are at
            // this moment.
            val adapter = PlayerPagerAdapter(
                fragment = this@YoutubePlayerFragment,
                videoList = ArrayList(videoList),
                currentIndex = currentVideoIndex,
                favorites = ArrayList(playlists)
            )

            binding.youtubePlayerViewPager.adapter = adapter

            TabLayoutMediator(binding.youtubePlayerTabLayout, binding.youtubePlayerViewPager) { tab, position ->
                tab.text = when (position) {
                    0 -> "Now Playing"
                    1 -> "Related videos"
                    else -> ""
                }
            }.attach()
        }

        // Sync swipe with videoList (the pages here are the two tabs, which leave the video as it is)
        binding.youtubePlayerViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The pages are the two tabs, not videos, so nothing here changes currentVideoIndex
            // while the tab adapter is set.
            override fun onPageSelected(position: Int) {
                // Ignores pages with no matching entry in videoList, and the two tabs, which are no videos.
                if (videoList.isEmpty() || position !in videoList.indices || binding.youtubePlayerViewPager.adapter is PlayerPagerAdapter) return

                currentVideoIndex = position
            }
        })
        // Both overlays share the same tap handling, one over the inline player and one over the
        // fullscreen area.
        binding.fullscreenTouchOverlay.setOnTouchListener { _, event -> handleOverlayTouch(event) }
        binding.playerTouchOverlay.setOnTouchListener { _, event -> handleOverlayTouch(event) }
        binding.btnNext.setOnClickListener {
            // The two checks repeat the bounds that playNext checks, so the controls are not
            // flashed when there is no next video.
            if (videoList.size == 0) return@setOnClickListener
            if (currentVideoIndex >= videoList.size-1) return@setOnClickListener
            // hideControls first sets controlsVisible to false, so the following showControls
            // fades the buttons in instead of toggling them off.
            hideControls()
            playNext()
            showControls()
        }

        binding.btnPrevious.setOnClickListener {
            if (videoList.size == 0) return@setOnClickListener
            if (currentVideoIndex<=0) return@setOnClickListener
            hideControls()
            playPrevious()
            showControls()
        }

        binding.btnNextFullscreen.setOnClickListener {
            if (videoList.size == 0) return@setOnClickListener
            if (currentVideoIndex >= videoList.size-1) return@setOnClickListener
            hideControls()
            playNext()
            showControls()
        }

        binding.btnPreviousFullscreen.setOnClickListener {
            if (videoList.size == 0) return@setOnClickListener
            if (currentVideoIndex<=0) return@setOnClickListener
            hideControls()
            playPrevious()
            showControls()
        }
    }

    /**
     * The index is moved before loadVideo because loadVideo reads videoList[currentVideoIndex] for
     * the notification. At the last entry nothing happens.
     */
    fun playNext() {
        if (currentVideoIndex < videoList.size - 1) {
            currentVideoIndex++
            loadVideo(videoList[currentVideoIndex].id)
        }
    }

    /**
     * Mirror of playNext; at index 0 nothing happens.
     */
    fun playPrevious() {
        if (currentVideoIndex > 0) {
            currentVideoIndex--
            loadVideo(videoList[currentVideoIndex].id)
        }
    }

    private val youTubePlayerListener: AbstractYouTubePlayerListener
        get() = object : AbstractYouTubePlayerListener() {

        // Runs once the library's web player is ready; until then loadVideo can only park
        // requests.
        override fun onReady(player: YouTubePlayer) {
            youTubePlayer = player

            // Cueing shows the current queue video without starting playback, so a pending request
            // below can take over at once.
            if (!queueState.videos.isNullOrEmpty()) {
                // Cue the current video so it is ready to play
                player.cueVideo(queueState.currentVideo?.id?:"", 0f)
            }

            // Load a video that was requested before the player was ready
            if (pendingVideoId != null) {
                // Restores the index saved with the deferred id before loading, so the
                // notification describes the same entry. A request for index 3 made before ready
                // plays entry 3 here.
                currentVideoIndex = pendingVideoIndex
                loadVideo(pendingVideoId!!)
                pendingVideoId = null
                pendingVideoIndex = 0
            }
        }
    }
    /**
     * Starts as UNKNOWN and is not updated anywhere in this class, so taps read whatever value
     * other code has written into it.
     */
    var playerState: PlayerState = PlayerState.UNKNOWN
    /**
     * Finger position at ACTION_DOWN, compared with the position at ACTION_UP to tell a tap from a
     * drag.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    // The current second and the video duration, as YoutubePlayerEventListener last reported them.
    var touchStartY = 0f
    var touchStartX = 0f

    // A tap on the overlay toggles playback
    private fun handleOverlayTouch(event: MotionEvent): Boolean {
        // Always returns true, so the overlay consumes every touch and the player underneath gets
        // none of them.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // A move smaller than the touch slop on both axes counts as a tap. With a slop of
                // 24 px, a move of 10 px by 5 px toggles playback, while 30 px sideways does not.
                val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
                if (abs(event.x - touchDownX) < touchSlop && abs(event.y - touchDownY) < touchSlop) {
                    // Any state other than PLAYING, including the initial UNKNOWN, leads to play.
                    if (playerState == PlayerState.PLAYING) {
                        youTubePlayer?.pause()
                    } else {
                        youTubePlayer?.play()
                    }
                }
            }
        }
        return true
    }

    /**
     * Tracks whether showControls last showed the buttons; showControls reads it to act as a
     * toggle.
     */
    var controlsVisible = false
    /**
     * Off by default, so the buttons stay until tapped again unless this is set to true.
     */
    var autoHideEnabled: Boolean = false

    // call this whenever you add a place to hide UI
    fun scheduleHideControls() {
        // Removing before posting keeps at most one pending hide, so each call restarts the
        // two-second countdown.
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.postDelayed(hideControlsRunnable, hideDelayMillis)
    }

    fun hideControls() {
        controlsVisible = false

        // Each button fades out over 200 ms and only then becomes GONE, so it stays touchable
        // during the fade.
        binding.btnNext.animate().alpha(0f).setDuration(200).withEndAction {
            binding.btnNext.visibility = View.GONE
        }.start()
        binding.btnPrevious.animate().alpha(0f).setDuration(200).withEndAction {
            binding.btnPrevious.visibility = View.GONE
        }.start()

        binding.btnNextFullscreen.animate().alpha(0f).setDuration(200).withEndAction {
            binding.btnNextFullscreen.visibility = View.GONE
        }.start()
        binding.btnPreviousFullscreen.animate().alpha(0f).setDuration(200).withEndAction {
            binding.btnPreviousFullscreen.visibility = View.GONE
        }.start()

        // Cancels any scheduled hide, since the buttons are already going away.
        hideHandler.removeCallbacks(hideControlsRunnable)
    }
    fun showControls() {
        // A second call while the buttons are shown hides them instead.
        if (controlsVisible) {
            // already visible -> hide and cancel scheduled hide
            hideControls()
            return
        }
        controlsVisible = true

        // NEXT
        binding.btnNext.visibility = View.VISIBLE
        binding.btnPrevious.visibility = View.VISIBLE
        // Alpha is reset to 0 before fading in, so a button that is still half faded does not
        // jump.
        binding.btnNext.alpha = 0f
        binding.btnPrevious.alpha = 0f
        binding.btnNext.animate().alpha(1f).setDuration(200).start()
        binding.btnPrevious.animate().alpha(1f).setDuration(200).start()

        // The inline and the fullscreen buttons are shown together, whichever layout is visible.
        binding.btnNextFullscreen.visibility = View.VISIBLE
        binding.btnPreviousFullscreen.visibility = View.VISIBLE
        binding.btnNextFullscreen.alpha = 0f
        binding.btnPreviousFullscreen.alpha = 0f
        binding.btnNextFullscreen.animate().alpha(1f).setDuration(200).start()
        binding.btnPreviousFullscreen.animate().alpha(1f).setDuration(200).start()

        if (autoHideEnabled) {
            // schedule hide after 2 seconds
            scheduleHideControls()
        }
    }

    /**
     * Does something only when isFullscreen is true; it is removed from mainHandler in
     * onDestroyView.
     */
    val hideUiRunnable = Runnable {
        if (isFullscreen) {
            binding.youtubePlayerTabLayout.visibility = View.GONE
            binding.youtubePlayerViewPager.visibility = View.GONE
            requireActivity().findViewById<View>(R.id.bottom_nav_view)?.visibility = View.GONE
            requireActivity().findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.GONE
        }
    }

    private val playVideoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without a videoId extra is ignored.
            val videoId = intent?.getStringExtra("videoId") ?: return
            // An id not found in videoList leaves currentVideoIndex as it was. The video is still
            // loaded, and the notification then describes the entry the index already pointed to.
            videoList.indexOfFirst { it.id == videoId }.takeIf { it >= 0 }?.let { currentVideoIndex = it }
            loadVideo(videoId)
        }
    }

    /**
     * Each call starts the given id from 0 seconds and expects currentVideoIndex to point at the
     * matching entry, since the notification is built from videoList[currentVideoIndex].
     */
    fun loadVideo(videoId: String) {
        youTubePlayer?.let { player ->
            player.loadVideo(videoId, 0f)

            // Read before the permission branch, so all three startPlayback calls use the same
            // entry.
            val currentVideo = videoList[currentVideoIndex]
            // Recorded as recently played once the view has handled this call.
            binding.youtubePlayerView.post(YoutubePlayerTask(this, 5))

            // From Android 13, notifications need the POST_NOTIFICATIONS runtime permission.
            // Without it the permission is requested and notificationPermissionLauncher starts
            // playback if it is granted; the video itself plays either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    PlaybackManager.startPlayback(requireContext(), player, currentVideo, this)
                } else {
                    notificationPermissionRequested = true
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                PlaybackManager.startPlayback(requireContext(), player, currentVideo, this)
            }

            // Clears any parked request, since the player has now taken this one.
            pendingVideoId = null
            pendingVideoIndex = 0
        } ?: run {
            Log.e("YoutubePlayerFragment", "YouTubePlayer not ready yet. Cannot load video $videoId. Storing for later.")
            // Saves both the id and the index so onReady can restore them together.
            pendingVideoId = videoId
            pendingVideoIndex = currentVideoIndex
        }
    }

    /**
     * Activity-scoped, so it holds the same tracks and index the hosting activity and its other
     * fragments use; read only as a fallback queue in onViewCreated.
     */
    private val playerViewModel: PlaybackViewModel by activityViewModels()

    /** Where YoutubePlayerTask kind 5 records the video being played. */
    val lazyDelegate = lazy { RecentlyPlayedRepository(requireContext().applicationContext) }

    /**
     * Read lazily from the fragment arguments; it supplies the queue, the start index and the
     * video cued in onReady.
     */
    private val queueState: QueueState by navArgs()

    /**
     * Taken at construction, before any lifecycle callback needs it.
     */
    private val firebaseAuth = FirebaseAuth.getInstance()
    /**
     * Registered as a property for the same reason as notificationPermissionLauncher. Any result
     * other than RESULT_OK shows the error message, or Sign in failed when there is no response,
     * as when the user backs out.
     */
    private val signInLauncher = registerForActivityResult(FirebaseAuthUIActivityResultContract()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            showMessage("Successfully signed in as ${firebaseAuth.currentUser?.displayName}")
        } else {
            val errorMessage = result.idpResponse?.error?.localizedMessage ?: "Sign in failed"
            showMessage(errorMessage)
        }
    }
    /**
     * Shown whenever a signed-out user tries a playlist action; Sign In starts the FirebaseUI
     * flow, and the new user then reaches currentUser through mAuthStateListener.
     */
    private fun showLoginMotivationDialog(context: Context) {
        val dialogBuilder = getAlertDialogBuilder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.login_motivation_dialog, null)
        dialogBuilder.setView(dialogView)

        dialogBuilder.setTitle("When you Sign In")
        dialogBuilder.setPositiveButton("Sign In") { _, _ ->
            signIn()
        }
        dialogBuilder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }

        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    private fun signIn() {
        signInLauncher.launch(
            signInIntent()
        )
    }
    /**
     * Built on first use: email and Google sign-in, offered in that order.
     */
    private val signInProviders by lazy {
        listOf(
            AuthUI.IdpConfig.EmailBuilder().build(),
            AuthUI.IdpConfig.GoogleBuilder().build()
        )
    }
    /**
     * Builds the FirebaseUI sign-in intent with the providers above, the app theme, logo and the
     * terms and privacy links.
     */
    private fun signInIntent() = AuthUI.getInstance()
        .createSignInIntentBuilder()
        .setAvailableProviders(signInProviders)
        .setTosAndPrivacyPolicyUrls("https://policies.example/terms", "https://policies.example/privacy")
        .setTheme(R.style.AppTheme)
        .setLogo(R.mipmap.new_app_icon_round)
        .build()

}
