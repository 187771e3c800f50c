/*
 * Shows a list of videos passed in through the fragment arguments and handles what the user does
 * with each row: opening, sharing, saving to a playlist, removing and playing. onViewCreated reads
 * the arguments into `videos`, builds the adapter over that list and `selectedVideos`, and creates
 * the presenter, which then loads the signed-in user's data. Playback goes either to the floating
 * overlay player or, when a preference asks for it, to the in-app player through the shared
 * activity view model and navigation. When overlay permission is missing, the requested position
 * waits in `pendingPosition` until onGranted or the fallback dialog acts on it.
 */
package me.obratix.obratix.ui.displayVideos

import hk.VideoActionListener
import adapters.VideoAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import common.DismissListener
import app.floating.player.PlayerOneUtils
import kotlin.jvm.internal.Ref
import me.obratix.obratix.R
import me.obratix.obratix.databinding.FragmentDisplayVideosBinding
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import app.ui.OverlayGrantedCallback
import app.ui.OverlayPermissionChecker
import app.main.listeners.PlaybackViewModel
import app.playback2.IndexClickListener
import app.playback2.PlaylistDialogClickListener
import presenter.CrashConfig
import ui.dialog.ImportDialogClickListener
import app.videos.listeners.DisplayVideosAction
import app.videos.listeners.PlayerDialogClickListener
import app.videos.listeners.PlaylistActions
import videos.ResultHandler
import app.videos.listeners.TrackUpdateCallback
import app.videos.listeners.VideoOptionClickListener

/**
 * Receives row callbacks from the adapter, view callbacks from the presenter and the
 * overlay-permission result; each dialog listener created below is handed this fragment together
 * with a numeric code.
 */
open class DisplayVideosFragment : Fragment(),
    VideoActionListener, PlaylistActions, OverlayGrantedCallback {

    /**
     * Scoped to the hosting activity, so it outlives this fragment and is shared with other
     * fragments of the same activity.
     */
    val viewModel: PlaybackViewModel by activityViewModels()
    private lateinit var binding: FragmentDisplayVideosBinding
    /**
     * Read once when the fragment is constructed; a null user sends the check and options actions
     * to a sign-in prompt instead of the presenter.
     */
    private var user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
    private lateinit var mVideoAdapter: VideoAdapter
    /**
     * Replaced in onViewCreated before the adapter is built, so the adapter holds this same
     * instance; later removals change it in place and then notify the adapter.
     */
    var videos = arrayListOf<Video?>()
        private set
    /**
     * The adapter gets this same list, so setVideos clears and refills it rather than assigning a
     * new list.
     */
    private val selectedVideos = arrayListOf<Video?>()
    lateinit var mDisplayVideosPresenter: CrashConfig
    private lateinit var mPlaylist: Playlist
    /**
     * Refreshed from preferences on every playVideo call, so a settings change takes effect on the
     * next play without recreating the fragment.
     */
    private var playerOption = false

    /**
     * -1 means no play request is waiting on overlay permission.
     */
    var pendingPosition = -1

    /**
     * Lazy because requireContext() throws before the fragment is attached; the first use comes
     * later, in playVideo.
     */
    val floatingPlayerHelper by lazy {
        OverlayPermissionChecker(requireContext(), this)
    }

    /**
     * Activity-result launchers must be registered before the fragment is created, which is why
     * they are field initializers rather than being set up on demand.
     */
    val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ResultHandler(this, 0)
    )

    @Suppress("DEPRECATION")
    val appLauncher = registerForActivityResult(
        FirebaseAuthUIActivityResultContract(), ResultHandler(this, 1)
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentDisplayVideosBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Opens the track URI with whichever app handles ACTION_VIEW; if no app matches, the thrown
     * ActivityNotFoundException is shown as a snackbar instead.
     */
    override fun onVideoAdded(video: Video?) {
        try {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(video!!.trackUri)
                )
            )
        } catch (e: ActivityNotFoundException) {
            showSnackbar("Spotify application not found")
        }
    }

    /**
     * Resumes the play request that was waiting on overlay permission, then resets the marker so a
     * later grant does not replay it; for example, position 4 is stored, the grant arrives,
     * playVideo(4) runs and pendingPosition returns to -1.
     */
    override fun onGranted() {
        val pos = pendingPosition
        if (pos != -1) {
            playVideo(pos)
        }
        pendingPosition = -1
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val extras = arguments
        var playPos = 0
        if (extras != null) {
            // API 33 adds the typed getParcelableArray. Older releases need the untyped,
            // deprecated call, with its elements copied into a Video array.
            val videosArray: Array<Video>? = if (Build.VERSION.SDK_INT >= 33) {
                extras.getParcelableArray("videos_key", Video::class.java)
            } else extras.getParcelableArray("videos_key")?.filterIsInstance<Video>()?.toTypedArray()
            // A missing array gives an empty list rather than null, so the adapter always has a
            // list to show.
            videos = videosArray?.toCollection(ArrayList<Video?>()) ?: ArrayList()
            // getInt returns 0 when the key is absent, so the list then scrolls to the top.
            playPos = extras.getInt("play_position")
            val playlistLocal: Playlist? =  if (Build.VERSION.SDK_INT >= 33) {
                extras.getParcelable("playlist_key", Playlist::class.java)
            } else extras.getParcelable<Parcelable>("playlist_key") as? Playlist
            // With a playlist, the adapter also gets two flags: whether its category is "user" and
            // whether its id equals the signed-in uid. With no user, the uid side of that
            // comparison is null.
            if (playlistLocal != null) {
                this.mPlaylist = playlistLocal
                mVideoAdapter = VideoAdapter(
                    videos,
                    selectedVideos,
                    this,
                    playlistLocal.category == "user",
                    mPlaylist.id == user?.uid
                )
            } else mVideoAdapter = VideoAdapter(
                videos,
                selectedVideos,
                this
            )
        }

        // The presenter is created after the adapter, because view callbacks such as setVideos
        // notify mVideoAdapter.
        mDisplayVideosPresenter = CrashConfig(this)
        binding.videosRecyclerView.adapter = mVideoAdapter
        binding.videosRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.videosRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        // Scrolls to the position passed in the arguments, so the list opens on the video that was
        // being played.
        binding.videosRecyclerView.scrollToPosition(playPos)
        // Signed in, the presenter loads the user's videos. Signed out, the selection is emptied
        // and the rows are redrawn.
        user?.let {
            mDisplayVideosPresenter.loadVideos(it)
        } ?: run {
            selectedVideos.clear()
            mVideoAdapter.notifyDataSetChanged()
        }
    }

    override fun onVideoShare(video: Video?) {
        try {
            // The watch URL is built from the video id. setPackage limits the intent to the
            // YouTube app, so if that app is missing the call throws and the snackbar appears,
            // rather than a browser opening.
            val url = "https://www.youtube.com/watch?v=" + video!!.id
            val share = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url))
            share.setPackage("com.google.android.youtube")
            this.startActivity(share)
        } catch (e: ActivityNotFoundException) {
            showSnackbar("YouTube application not found")
        }
    }

    override fun onVideoDetails(video: Video?) {
        video.toString()
        // The video is saved for the user only when someone is signed in, but it leaves the
        // displayed list either way.
        user?.let { firebaseUser ->

            mDisplayVideosPresenter.addVideo(firebaseUser, video!!)
        }
        // ArrayList.remove matches with equals and removes only the first matching entry.
        videos.remove(video)
        mVideoAdapter.notifyDataSetChanged()
    }

    override fun removeTrackFromPlaylist(playlist: Playlist, video: Video?) {
        videos.remove(video)
        mVideoAdapter.notifyDataSetChanged()
    }

    override fun showMessage(message: String?, errorMessage: String?) {
        // Returns early after detachment, when `activity` could be null for the toast.
        if (isAdded.not()) return
        // Shows `message` when it is present and falls back to `errorMessage` otherwise.
        message?.let {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        } ?: Toast.makeText(activity, errorMessage!!, Toast.LENGTH_SHORT).show()
    }

    override fun showTrackOptions(
        playLists: ArrayList<Playlist>,
        video: Video?,
        firebaseUser: FirebaseUser
    ) {
        val playListItems = playLists.map { it.name }
        // A mutable index holder shared by the choice listener and the Add listener; it starts at
        // 0, which matches the first item being preselected.
        val selectedPlayList = Ref.IntRef()
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        builder.setTitle("Select Playlist")
        builder.setIcon(R.drawable.ic_playlist_add_orange_24dp)
        // With no playlists, the dialog offers only the create action; otherwise the user picks
        // one playlist and presses Add, or creates a new one.
        if (playListItems.isEmpty()) {
            builder.setMessage("No Playlist Found")
            builder.setNegativeButton(
                "Create New",
                VideoOptionClickListener(
                    this,
                    video,
                    firebaseUser,
                    1
                )
            )
        } else {
            builder.setSingleChoiceItems(
                playListItems.toTypedArray<CharSequence>(),
                0,
                IndexClickListener(
                    selectedPlayList,
                    1
                )
            )
            builder.setPositiveButton(
                "Add",
                PlaylistDialogClickListener(
                    playLists,
                    selectedPlayList,
                    video,
                    this,
                    firebaseUser,
                    2
                )
            )
            builder.setNegativeButton(
                "Create New",
                VideoOptionClickListener(
                    this,
                    video,
                    firebaseUser,
                    0
                )
            )
        }
        val dialog = builder.create()
        dialog.show()
    }


    override fun setVideos(videoList: ArrayList<Video>?) {
        selectedVideos.clear()
        // Clears and refills in place so the adapter, which holds this same list, sees the new
        // contents.
        selectedVideos.addAll(videoList!!)
        mVideoAdapter.notifyDataSetChanged()
    }

    fun showCreatePlaylistDialog(firebaseUser: FirebaseUser?, video: Video?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)

        builder.setTitle("Create New Playlist")
        builder.setIcon(R.drawable.ic_playlist_add_orange_24dp)
        val customLayout =
            layoutInflater.inflate(R.layout.playlist_create_edit_dialog, null)
        builder.setView(customLayout)

        val etPlaylistName: EditText = customLayout.findViewById(R.id.et_playlist_name)
        val etPlaylistInfo: EditText = customLayout.findViewById(R.id.et_playlist_info)


        // add a button
        builder.setPositiveButton(
            "Create & Add",
            PlaylistDialogClickListener(
                etPlaylistName,
                etPlaylistInfo,
                this,
                video,
                firebaseUser,
                3
            )
        )
        builder.setNegativeButton(
            "Cancel",
            DismissListener(9)
        )

        // create and show the alert dialog
        builder.show()
    }


    override fun onVideoRemoveFavorite(favoriteVideo: Video?) {
        favoriteVideo.toString()
        // Sends a plain-text message naming the track and artist, routed through the system
        // chooser so the user picks the target app.
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                "ObraTix - Discover Great Music \n" +
                        "\n" +
                        "Song : ${favoriteVideo!!.track} - ${favoriteVideo.artist}\n" +
                        "\n" +
                        "Download: https://play.google.com/store/apps/details?id=me.obratix.obratix"

            )
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(intent, getString(R.string.share_title))
        startActivity(shareIntent)
    }


    fun showOverlayPermissionDialog() {
        // Does nothing when the fragment is detached, or when no play request is waiting, so the
        // fallback offer only follows a real play attempt.
        if (isAdded.not() || context == null)
            return
        if (pendingPosition == -1)
            return
        val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
        builder.setTitle("Permission Denied")
        builder.setMessage("Floating player requires overlay permission. Would you like to use the in-app player instead?")
        builder.setPositiveButton("Use In-App Player", PlayerDialogClickListener(this, 0))
        builder.setNegativeButton("Cancel", PlayerDialogClickListener(this, 1))
        builder.show()
    }
    @Suppress("DEPRECATION")
    override fun onVideoCheckedChanged(video: Video?, checked: Boolean) {
        val firebaseUser = user
        // Signed in, checking a row adds the video through the presenter and unchecking removes
        // it. Signed out, a sign-in prompt is shown instead, and only while a context exists.
        if (firebaseUser != null) {
          if (checked)
              mDisplayVideosPresenter.addVideo(firebaseUser, video!!)
          else mDisplayVideosPresenter.removeVideo(firebaseUser, video!!)
        } else {
            context?.let {
                val signInAction = DisplayVideosAction(this, 1)
                val builder = AlertDialog.Builder(it, R.style.CustomAlertDialog)
                val inflater: LayoutInflater = LayoutInflater.from(it)
                builder.setView(inflater.inflate(R.layout.login_motivation_dialog, null))
                builder.setTitle("When you Sign In")
                builder.setPositiveButton("Sign In", ImportDialogClickListener(signInAction, 1))
                builder.setNegativeButton("Cancel", DismissListener(11))
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Chooses the player from two preferences read on each call. Only when both are false does it
     * try the floating player. For example, with 5 videos, position 5 in the in-app branch fails
     * the bounds check and shows a snackbar.
     */
    fun playVideo(position: Int) {
        val sharedPreferences: SharedPreferences =
            requireContext().getSharedPreferences("SETTINGS_PREF_KEY",
                Context.MODE_PRIVATE)
        playerOption = sharedPreferences.getBoolean("PLAYER_OPTION", false)
        val forceYtPlayer = sharedPreferences.getBoolean("FORCE_YT_PLAYER", false)
        if (forceYtPlayer.not() && this.playerOption.not()) {
            if (Settings.canDrawOverlays(floatingPlayerHelper.context)) {
                // The floating player receives the whole list plus the start position, so it can
                // continue past the tapped video.
                PlayerOneUtils.startFloatingPlayer(position, requireContext(), "", videos)
            } else {
                // Stored so that onGranted, or the denial fallback dialog, can act on this
                // position later.
                pendingPosition = position
                val builder = AlertDialog.Builder(requireContext(), R.style.CustomAlertDialog)
                builder.setTitle("Permission Required")
                builder.setMessage("\nOverlay permission is required to play video in a floating window. Look for ObraTix in the list of apps and enable 'Allow display over other apps'\n")
                // add a button
                builder.setNegativeButton("Deny", PlayerDialogClickListener(this, 2))
                builder.setPositiveButton("Accept", PlayerDialogClickListener(this, 3))
                val dialog = builder.create()
                dialog.show()
            }
        } else {
        // In-app player when forced or chosen in the settings
        if (position >= 0 && position < videos.size) {
            // The list and position go into the activity-scoped view model before navigating, and
            // the position is also passed as a navigation argument.
            viewModel.setPlaylist(position, videos)
            val args = Bundle().apply { putInt("play_position", position) }
            try {
                findNavController().navigate(
                    R.id.action_global_youtubePlayerFragment,
                    args,
                    null
                )
            } catch (e: Exception) {

                // Any navigation failure is caught and reported, so a tap never crashes the list
                // screen.
                showSnackbar("Could not open player. Please try again.")
            }
        } else {

            showSnackbar("Cannot play video: invalid position.")
        }
    }
    }

    override fun onVideoRemoved(video: Video?, playPos: Int) {
        // The playlist name is saved only when the arguments supplied a playlist; isInitialized
        // avoids touching the unset lateinit field.
        if (::mPlaylist.isInitialized) {
            context?.let { ctx ->
                val sharedPreferences = ctx.getSharedPreferences("playlist_name",0)
                sharedPreferences?.edit()?.let { editor ->
                    editor.putString("playlist_name_key", mPlaylist.name)
                    editor.apply()
                }
            }

        }
        // Playback starts whether or not a playlist name was saved.
        playVideo(playPos)
    }


    fun showSnackbar(message: String) {
        // Anchored to the activity's content view rather than the fragment's own view;
        // requireActivity throws if the fragment is detached.
        Snackbar.make(requireActivity().findViewById(android.R.id.content),
            message,
            Snackbar.LENGTH_LONG
        ).show()
    }

    override fun onVideoPlay(video: Video?) {
        video.toString()
        // Requires mPlaylist to have been set from the arguments.
        val presenter = mDisplayVideosPresenter
        val playlist = mPlaylist
        val databaseReference = presenter.database.child(
            "playlist-data"
        ).child(
            playlist.id
        ).child(video!!.id)
        // Writing null to playlist-data/<playlist id>/<video id> deletes that node in the Realtime
        // Database. The callback receives the presenter, video and playlist when the write
        // completes.
        databaseReference.setValue(
            null,
            TrackUpdateCallback(
                presenter,
                video,
                playlist,
                0
            )
        )
    }

    override fun onVideoOptions(video: Video?) {
        video.toString()
        val firebaseUser = user
        // Signed in, the presenter handles the options for the video. Signed out, the same sign-in
        // prompt as in onVideoCheckedChanged appears, built with a different action code.
        if (firebaseUser != null) {
            mDisplayVideosPresenter.showOptions(firebaseUser, video!!)
        } else {
            context?.let {
                val signInAction = DisplayVideosAction(this, 2)
                val builder = AlertDialog.Builder(it, R.style.CustomAlertDialog)
                val inflater: LayoutInflater = LayoutInflater.from(it)
                builder.setView(inflater.inflate(R.layout.login_motivation_dialog, null))
                builder.setTitle("When you Sign In")
                builder.setPositiveButton("Sign In", ImportDialogClickListener(signInAction, 1))
                builder.setNegativeButton("Cancel", DismissListener(11))
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

}
