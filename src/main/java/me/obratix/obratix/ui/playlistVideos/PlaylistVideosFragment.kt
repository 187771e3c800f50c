/*
 * Shows one playlist. It reads the Playlist from the fragment arguments, asks
 * PlaylistVideosPresenter for its videos, and when the presenter calls showVideos it keeps them in
 * the videos list and hosts a DisplayVideosFragment that lists them. The playlist category decides
 * which presenter call runs, and only the recommendation category turns on pull-to-refresh.
 * playVideo then plays either in-app, through the activity-scoped PlaybackViewModel and the
 * navigation graph, or in a floating player that needs the overlay permission. When that
 * permission is missing, the chosen position waits in pendingVideos and pendingPosition until
 * onGranted replays it or showPermissionDeniedDialog offers the in-app player.
 */
package me.obratix.obratix.ui.playlistVideos

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.navigation.fragment.findNavController
import app.dispatch3.ScrollListener
import callbacks.ThumbnailTarget
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import comparators.ItemComparator
import androidx.activity.result.contract.ActivityResultContracts
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import databinding.PlaylistVideosBinding
import app.listeners.AuthStateHandler
import app.listeners.OptionsMenuHandler
import app.listeners.PlaylistVideosCallback
import app.listeners.PlaylistVideosDialogListener
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import app.floating.player.PlayerOneUtils
import presenters.PlaylistVideosPresenter
import app.ui.AppUtils
import app.ui.ImageLoader
import app.ui.OverlayGrantedCallback
import app.ui.OverlayPermissionChecker
import app.main.listeners.PlaybackViewModel

class PlaylistVideosFragment : Fragment(), OverlayGrantedCallback {
    /**
     * Set together with pendingPosition only when a floating-player start is blocked on the
     * overlay permission; a non-null value with a position other than -1 marks a request still
     * waiting.
     */
    var pendingVideos: ArrayList<Video>? = null
    var _binding: PlaylistVideosBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding, so code that may run after the view is gone,
     * like showVideos, goes through _binding instead.
     */
    val binding get() = _binding!!
    lateinit var mCurrentPlaylist: Playlist
    lateinit var mPlaylistVideosPresenter: PlaylistVideosPresenter
    private var mIsFollowing: Boolean = false
    /** Whether the user follows this playlist, that is its followed-playlists entry exists (set by TypedHolder kind 8). */
    var isVideosLoaded: Boolean = false
    var currentUser: FirebaseUser? = null
    lateinit var permissionHelper: OverlayPermissionChecker
    private var useInAppPlayer: Boolean = false

    /**
     * Scoped to the activity, so the playlist handed over in playVideo is still there for the
     * player destination after navigation.
     */
    val viewModel: PlaybackViewModel by activityViewModels()

    private val menuHandler = OptionsMenuHandler(0, this)

    /**
     * Held by the fragment rather than the view, so it outlives view recreation; loadData reloads
     * ordinary playlists only when it is empty, and showVideos appends to it.
     */
    val videos: ArrayList<Video> = ArrayList()

    /**
     * Both launchers are registered as property initializers because registerForActivityResult has
     * to be called before the fragment is created.
     */
    val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        PlaylistVideosCallback(this, 1)
    )

    fun showPermissionDeniedDialog() {
        // Does nothing unless a blocked request is pending and the view still exists, since the
        // dialog only offers a fallback for that request.
        if (!isAdded || view == null || pendingVideos == null || pendingPosition == -1) {
            return
        }

        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)

        builder.setTitle("Permission Denied")

        builder.setMessage(
            "Floating player requires overlay permission. Would you like to use the in-app player instead?"
        )

        builder.setPositiveButton("Use In-App Player", PlaylistVideosDialogListener(this, 1))
        builder.setNegativeButton("Cancel", PlaylistVideosDialogListener(this, 2))
        builder.show()
    }

    private val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
    private val authStateListener = AuthStateHandler(this, 0)

    var pendingPosition = -1

    /**
     * Replays the blocked request once the overlay permission is granted, then clears the pending
     * pair in every case so it cannot be replayed twice.
     */
    override fun onGranted() {
        if(pendingVideos!=null && pendingPosition!=-1) {
            playVideo(pendingPosition)
        }
        pendingVideos = null
        pendingPosition = -1
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, saved: Bundle?
    ): View? {
        _binding   = PlaylistVideosBinding.inflate(inflater, container, false)
        return binding.root
    }

    val permissionLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract(),
        PlaylistVideosCallback(this, 2)
    )


    override fun onViewCreated(view: View, saved: Bundle?) {
        (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
        val actionBar = (activity as AppCompatActivity).supportActionBar

        actionBar?.apply {
            elevation = 0f
            setDisplayHomeAsUpEnabled(true)
        }
        requireActivity().addMenuProvider(menuHandler, viewLifecycleOwner)

        permissionHelper = OverlayPermissionChecker(requireActivity(), this)
        // Android 13 and later use the typed getParcelable; older versions read the untyped value
        // and cast it, and a missing or non-Playlist argument ends in a NullPointerException from
        // the !! below.
        mCurrentPlaylist = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("playlist_key", Playlist::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>("playlist_key") as? Playlist
            }
        }!!

        (activity as? AppCompatActivity)?.supportActionBar?.apply { title = mCurrentPlaylist.name }
        // Must exist before loadData, which calls into it, and is detached again in onDestroyView.
        mPlaylistVideosPresenter =
            PlaylistVideosPresenter(this, requireContext())
        val user = FirebaseAuth.getInstance().currentUser
        // Added for each view and removed in onDestroyView, so the listener never outlives the
        // binding.
        firebaseAuth.addAuthStateListener(authStateListener)

        // Pull-to-refresh stays off unless loadData finds a recommendation playlist.
        binding.swipeRefreshLayout?.isEnabled = false
        binding.swipeRefreshLayout?.setColorSchemeResources(R.color.color5)

        loadData(user)

        binding.apply {
            with(playVideosShuffleFab) {
                setOnClickListener(PlaylistVideosDialogListener(this@PlaylistVideosFragment, 0))
            }
            with(playlistPlayBtn) {
                setOnClickListener(PlaylistVideosDialogListener(this@PlaylistVideosFragment, 1))
            }
            playlistName.text = mCurrentPlaylist.name
            playlistToolbarLayout.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)
            aboutPlaylistTv.text = mCurrentPlaylist.info

            val thumbnail = mCurrentPlaylist.thumbnail
            ImageLoader.loadImage(playlistVideosThumbnail, thumbnail, false)

            playlistVideosAppBarLayout.elevation = 0f

            // The thumbnail is loaded twice: once into the header image and once as a bitmap
            // handed to ThumbnailTarget with this fragment.
            Glide.with(this@PlaylistVideosFragment)
                .asBitmap()
                .load(thumbnail)
                .into(ThumbnailTarget(1, this@PlaylistVideosFragment))

            with(playlistVideosAppBarLayout) {
                addOnOffsetChangedListener(ScrollListener(1, this@PlaylistVideosFragment))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        with(mPlaylistVideosPresenter) {
            onViewDestroyed()
        }
        // With _binding cleared, any presenter result arriving later finds no view and is dropped
        // by showVideos.
        firebaseAuth.removeAuthStateListener(authStateListener)
        _binding = null
    }

    private fun loadData(user: FirebaseUser?) {
        // Hide the progress bar if the videos fragment is already attached
        val displayVideosFragment = childFragmentManager.findFragmentById(R.id.playlistVideosContainer)
        // No child in the container yet means no list is showing, so the progress bar stays
        // visible until showVideos hides it.
        if (displayVideosFragment != null) {
            binding.playlistVideosProgressBar.visibility = View.GONE
        } else {
            binding.playlistVideosProgressBar.visibility = View.VISIBLE
        }

        // Recent and recommendation playlists always clear and reload, because showVideos appends;
        // for other categories a non-empty list from an earlier view is reused with no new
        // request.
        val isRecent = mCurrentPlaylist.category == "recent"

        if(isRecent) {
            videos.clear()
            with(mPlaylistVideosPresenter) { loadVideos(user) }
            user?.let{ this@PlaylistVideosFragment.currentUser = it }
        } else if(mCurrentPlaylist.category == "recommendation") {
            videos.clear()
            with(mPlaylistVideosPresenter) { loadRecommendations() }

            user?.let{ this@PlaylistVideosFragment.currentUser = it }
            binding.swipeRefreshLayout?.isEnabled = true
            binding.swipeRefreshLayout?.setOnRefreshListener(PlaylistVideosCallback<Any?>(this@PlaylistVideosFragment, 0))
        } else if(videos.isEmpty()) {
            with(mPlaylistVideosPresenter) { loadPlaylist(mCurrentPlaylist) }
        }
    }

    /**
     * Inside the apply block the name videos means this parameter; the fragment's own list is
     * reached through this@PlaylistVideosFragment.
     */
    fun showVideos(videos: ArrayList<Video>) {
        _binding?.apply{
            playlistVideosProgressBar.visibility = View.GONE
                if (videos.isNotEmpty()) {
                    // The sort runs in place on the incoming list before it is copied, so both the
                    // fragment's list and the child's array get the sorted order.
                    if(mCurrentPlaylist.category == "recent" && videos.size > 1)
                        videos.sortWith(ItemComparator(3))

                    this@PlaylistVideosFragment.videos.addAll(videos)

                    // The child gets its own array copy of this batch with start position 0, and
                    // replace swaps out any earlier child in the container.
                    val array = videos.toTypedArray()
                    val bundle = Bundle()
                    bundle.putParcelable("playlist_key", mCurrentPlaylist)
                    bundle.putParcelableArray("videos_key", array)
                    bundle.putInt("play_position", 0)
                    val displayVideosFragment = DisplayVideosFragment()
                    displayVideosFragment.arguments = bundle
                    childFragmentManager.commit {
                        replace(R.id.playlistVideosContainer, displayVideosFragment, null)
                    }

                    // Stores the current playlist name under playlist_name_key in the
                    // playlist_name preferences file, overwriting the previous value.
                    requireContext().getSharedPreferences("playlist_name", Context.MODE_PRIVATE)
                        .edit {
                            putString("playlist_name_key", mCurrentPlaylist.name)
                        }

                    // With no thumbnail set, one video's thumbnail is chosen via
                    // AppUtils.randomUpTo with an upper bound of size minus one, e.g. 4 for five
                    // videos, and stored on the playlist so later batches keep it.
                    if (TextUtils.isEmpty(mCurrentPlaylist.thumbnail) && videos.size >= 1){
                        val thumb = videos[AppUtils.randomUpTo(videos.size - 1)].thumbnail
                        mCurrentPlaylist.thumbnail = thumb
                        ImageLoader.loadImage(playlistVideosThumbnail, thumb, false)
                    }
                } else {
                    getString(R.string.data_not_found)
                }
            }

    }

    fun playVideo(playPosition: Int) {
        val sharedPrefs = requireContext().getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
        useInAppPlayer = sharedPrefs.getBoolean("PLAYER_OPTION", false)
        // FORCE_YT_PLAYER wins over PLAYER_OPTION: with FORCE_YT_PLAYER true and PLAYER_OPTION
        // false playback still goes in-app; only when FORCE_YT_PLAYER is false does PLAYER_OPTION
        // decide.
        val playInApp = if (sharedPrefs.getBoolean("FORCE_YT_PLAYER", false)) true else useInAppPlayer

        // Nothing happens while the list is empty; otherwise playPosition must be a valid index
        // into videos.
        if(videos.isNotEmpty()) {
            if(playInApp) {
                val video = videos[playPosition]

                video.track
                // The whole list and the position go into the shared view model before navigating,
                // so the bundle only needs to carry the position.
                viewModel.setPlaylist(playPosition, videos)

                val bundle = Bundle().apply {
                    putInt("play_position", playPosition)
                }

                // Any exception from finding the controller or navigating is caught and reported
                // with a Snackbar instead of propagating.
                try {
                    val navController = findNavController()

                    navController.navigate(R.id.action_global_youtubePlayerFragment, bundle)
                } catch (e: Exception) {
                    e.message
                    Snackbar.make(
                        requireView(),
                        "Could not start player. Please try again.",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            } else {
                // Check for overlay window permission to show floating player 1st
                 if (!Settings.canDrawOverlays(permissionHelper.context)) {
                    // request permission
                    this.pendingVideos = videos
                    // The pair stays set until onGranted or showPermissionDeniedDialog uses it;
                    // Accept and Deny hand off to PlaylistVideosDialogListener kinds 0 and 3.
                    this.pendingPosition = playPosition

                        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
                            .setTitle("Permission Required for video playback")
                            .setMessage("\nEnable 'Allow display over other apps' for ObraTix \n")
                            .setNegativeButton("Deny", PlaylistVideosDialogListener(this, 3))
                            .setPositiveButton("Accept", PlaylistVideosDialogListener(this, 0))

                    builder.apply {
                        val dialog: Dialog = create()
                        dialog.show()

                    }
                } else {
                    // Permission granted, show floating player
                    PlayerOneUtils.startFloatingPlayer(playPosition, requireActivity(), "", videos)
                }
            }
        }
    }

}
