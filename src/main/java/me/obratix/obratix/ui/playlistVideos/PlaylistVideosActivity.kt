/*
 * Shows the videos of one playlist, passed in through the launching intent, under a collapsing
 * header whose background gradient is taken from the thumbnail's colors. Loading and follow-state
 * work go to PlaylistVideosPresenter, and results come back through the PlaylistVideosView
 * callbacks onPlaylistVideosLoaded and setFollowing. onCreate must read currentPlaylist before
 * setupHeader, the presenter and the auth listener run, since all of them read it. The loaded list
 * is kept so the play button can start a player at a random index, first asking for overlay
 * permission when the floating window player is in use. setFollowing invalidates the options menu
 * so onPrepareOptionsMenu redraws the bookmark icon.
 */
package me.obratix.obratix.ui.playlistVideos

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import fragments.VideoListFragment
import me.obratix.obratix.R
import me.obratix.obratix.ui.settings.SettingsActivity
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import presenter.PlaylistVideosPresenter
import presenter.PlaylistVideosView
import helpers.ConnectivityHelper
import utils.OverlayPermissionHelper
import utils.PlaylistDialogs
import app.ui.ImageLoader
import utils.VideoPlayerLauncher

/**
 * Passes itself both as the view to PlaylistVideosPresenter and as the listener to
 * OverlayPermissionHelper.
 */
class PlaylistVideosActivity : AppCompatActivity(), PlaylistVideosView, OverlayPermissionHelper.OverlayPermissionListener {

    private val auth = FirebaseAuth.getInstance()
    private val database = FirebaseDatabase.getInstance()

    private lateinit var presenter: PlaylistVideosPresenter

    /**
     * Filled only by onPlaylistVideosLoaded, so until loading finishes the play button does
     * nothing.
     */
    private val videos = ArrayList<Video>()
    /**
     * Set once in onCreate from the intent extra; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentPlaylist: Playlist
    /**
     * Changed only through setFollowing; it picks the bookmark icon and is the state handed to
     * toggleFollow.
     */
    private var isFollowing = false
    /**
     * Stays uninitialized while nobody is signed in, which is why the menu actions test
     * ::currentUser.isInitialized before using it.
     */
    private lateinit var currentUser: FirebaseUser

    /**
     * Lazy, so the helper is built on first use, after the activity exists, rather than during
     * construction.
     */
    private val overlayHelper by lazy {
        OverlayPermissionHelper(this, this)
    }

    /**
     * Kept in a field so the same instance can be removed again in onDestroy.
     */
    private val authListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
        onAuthStateChanged(firebaseAuth)
    }

    /**
     * On sign-out currentUser is null and nothing runs, so the previously stored user and follow
     * state are left unchanged.
     */
    private fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
        firebaseAuth.currentUser?.let {
            currentUser = it
            presenter.checkFollowStatus(currentPlaylist, it)
        }

    }

    private fun log(text: String) {
        Log.d("PlaylistVideosActivity", text)
    }

    private fun showPlaylistInfoDialog(view: View) {

        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)

        with(builder) {
            setTitle(currentPlaylist.name)
            // The leading newline puts a blank line between the title and the description text.
            setMessage("\n${currentPlaylist.info}")
            setPositiveButton("Done", this@PlaylistVideosActivity::ignoreDialogClick)
        }


        val dialog = builder.create()
        dialog.show()
    }

    /**
     * When either player preference is true the overlay check is skipped; otherwise a missing
     * overlay permission shows the request dialog and returns without starting any player.
     */
    private fun onPlayClicked(view: View?) {

        val sharedPreferences = getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)

        // Both preferences default to false, so with nothing saved the floating window path is
        // taken and overlay permission is needed.
        val isYoutubePlayer = sharedPreferences.getBoolean("PLAYER_OPTION", false)
        val forceYTPlayer = sharedPreferences.getBoolean("FORCE_YT_PLAYER", false)

        log("isForceYTPlayer : $forceYTPlayer")
        log("isYoutubePlayer : $isYoutubePlayer")


        if (videos.isNotEmpty()) {

            // check for permission only if using window player
            if (forceYTPlayer || isYoutubePlayer) {
                log("Permission not required,  startVideoPlayer() start appropriate player")
            } else {
                log("permission request started")
                if (!overlayHelper.hasPermission()) {

                    val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)

                    with(builder) {
                        setTitle("Permission Required")
                        setMessage("\nOverlay permission is required to play video in a floating window\n")
                        setNegativeButton("Deny", this@PlaylistVideosActivity::onOverlayDenyClicked)
                        setPositiveButton("Accept", this@PlaylistVideosActivity::onOverlayAcceptClicked)
                    }

                    val dialog = builder.create()
                    dialog.show()

                    return
                }
            }
            // The index bounds are 0 and videos.size - 1, for example 0 and 9 for ten videos; the
            // isNotEmpty check keeps the upper bound from going below 0.
            VideoPlayerLauncher.startVideoPlayer(
                this,
                ConnectivityHelper.randomInt(0, videos.size - 1),
                videos
            )
        }

    }

    /**
     * Cancelling only dismisses the dialog; no player is started.
     */
    private fun onOverlayDenyClicked(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }

    /**
     * The outcome of the request comes back through onActivityResult, which hands the request code
     * to the same helper.
     */
    private fun onOverlayAcceptClicked(dialogInterface: DialogInterface, i: Int) {
        overlayHelper.requestPermission()
    }

    /**
     * Empty handler; an AlertDialog button already dismisses the dialog when tapped.
     */
    private fun ignoreDialogClick(dialogInterface: DialogInterface, int: Int) {

    }

    private fun onInfoDialogDone(dialogInterface: DialogInterface, int: Int) {

    }

    private fun showSnackbar(str: String) {
        // Anchoring to android.R.id.content lets the snackbar find the root view whatever the
        // layout contains.
        Snackbar.make(findViewById(android.R.id.content), str, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Fills the header text, loads the thumbnail into the image view, loads the same URL again as
     * a bitmap to derive the gradient, and registers the collapse listener that swaps the title
     * and FAB.
     */
    private fun setupHeader() {

        val playlistInfoBottmSheetHeading = findViewById<Button>(R.id.playlistInfoBottmSheetHeading)
        playlistInfoBottmSheetHeading?.text = currentPlaylist.name

        val tbLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        tbLayout?.setExpandedTitleTextAppearance(R.style.CollapsedAppBar)

        val imURL = currentPlaylist.thumbnail
        val imageView = findViewById<ImageView>(R.id.playlistVideosThumbnail)
        ImageLoader.loadImage(imageView, imURL, false)

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)

        val noElevation = 0f
        val defaultBGColor = "#202125"

        // Zero elevation removes the shadow between the app bar and the content below it.
        appBarLayout.elevation = noElevation

        // A separate bitmap load is needed because Palette works on a Bitmap, not on what the
        // image view shows; if the load fails onResourceReady never runs and the layout's own
        // background stays.
        Glide.with(this)
            .asBitmap()
            .load(imURL)
            .into(object : CustomTarget<Bitmap>() {
                // Nothing from the bitmap is kept after onResourceReady, so there is nothing to
                // release here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {

                    val default = Color.parseColor(defaultBGColor)

                    // Swatches are tried in order vibrant, dominant, muted, each with the fallback
                    // color as default; a result equal to the fallback means that swatch was
                    // missing. A gray thumbnail with no vibrant swatch, for instance, falls
                    // through to the dominant swatch.
                    var color =
                        Palette.from(bitmap).generate()
                            .getVibrantColor(default)

                    if (color == default) {
                        log("getVibrantColor failed")
                        color =
                            Palette.from(bitmap).generate().getDominantColor(default)

                        if (color == default) {
                            log("getDominantColor failed")
                            color =
                                Palette.from(bitmap).generate().getMutedColor(default)
                            log("getMutedColor failed")
                        }
                    }

                    // Only a real swatch color replaces the background: a top-to-bottom gradient
                    // from that color into the fallback color.
                    if (color != default) {
                        val gradientDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(color, default)
                        )
                        log("vibrant bg updated")
                        log(color.toString())
                        appBarLayout.background = gradientDrawable
                    }
                }
            })

        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener(this::onAppBarOffsetChanged)
        )

    }

    /**
     * verticalOffset runs from 0 when fully expanded to -totalScrollRange when fully collapsed.
     * With a range of 600, an offset of -600 gives 0 and the collapsed branch, while -300 gives
     * -300 and the expanded branch.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        val offsetDifference = Math.abs(verticalOffset) - appBarLayout.totalScrollRange

        // true if collapsed is true, false if expanded
        if (offsetDifference == 0) {

            findViewById<FloatingActionButton>(R.id.playlistVideoPlayFAB).show()
            findViewById<Button>(R.id.playlistInfoBottmSheetHeading)?.visibility = View.GONE
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)?.title = currentPlaylist.name

        } else {

            findViewById<FloatingActionButton>(R.id.playlistVideoPlayFAB).hide()
            findViewById<Button>(R.id.playlistInfoBottmSheetHeading)?.visibility = View.VISIBLE
            // While expanded the playlist description is shown in the header text view.
            findViewById<TextView>(R.id.playlistNameTextview)?.text = currentPlaylist.info
            // While expanded the toolbar title is blanked with a space, and the heading button
            // shows the name instead.
            findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)?.title = " "

        }
    }

    /**
     * Nothing to do here; the progress bar is shown in onCreate and hidden in
     * onPlaylistVideosLoaded.
     */
    override fun onLoadingStarted() {

    }

    /**
     * The progress bar is hidden in both branches, so an empty result leaves an empty container
     * with only a log line.
     */
    override fun onPlaylistVideosLoaded(videos: List<Video>) {

        log("onPlaylistVideosLoaded")
        findViewById<ProgressBar>(R.id.playlistVideosProgressBar).visibility = View.GONE
        if (!videos.isEmpty()) {

            // Each call appends, so a second delivery of the same list would duplicate entries in
            // videos.
            this.videos.addAll(videos)

            val fragment = VideoListFragment.newInstance(
                videos,
                0,
                currentPlaylist
            )
            // replace swaps out any fragment already in the container instead of stacking a new
            // one on top.
            supportFragmentManager.beginTransaction().replace(R.id.playlistVideosContainer, fragment).commit()

            // Mode 0 is Context.MODE_PRIVATE; the playlist name is saved under "playlist_name_key"
            // in the "playlist_name" preferences file.
            val sharedPreferences = applicationContext.getSharedPreferences("playlist_name", 0)
            val editor = sharedPreferences.edit()
            editor.putString("playlist_name_key", currentPlaylist.name)
            editor.apply()


            // Only playlists with no thumbnail of their own borrow one from a video; the size
            // check always holds here because the list was just found to be non-empty.
            if (TextUtils.isEmpty(currentPlaylist.thumbnail) && videos.size >= 1) {

                // set playlist thumbnail to randomly selected video thumbnail
                val random = ConnectivityHelper.randomInt(0, videos.size - 1)
                // The same random index feeds both the image view and the bitmap load, so the
                // gradient matches the picture shown.
                val imageView = findViewById<ImageView>(R.id.playlistVideosThumbnail)
                ImageLoader.loadImage(imageView, videos[random].thumbnail, false)

                val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)

                val defaultBGColor = "#202125"
                Glide.with(this)
                    .asBitmap()
                    .load(videos[random].thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {

                            val default = Color.parseColor(defaultBGColor)

                            var color =
                                Palette.from(bitmap).generate().getVibrantColor(default)

                            if (color == default) {
                                log("getVibrantColor failed")
                                color =
                                    Palette.from(bitmap).generate().getDominantColor(default)

                                if (color == default) {
                                    log("getDominantColor failed")
                                    color =
                                        Palette.from(bitmap).generate().getMutedColor(default)
                                    log("getMutedColor failed")
                                }
                            }

                            if (color != default) {
                                val gradientDrawable = GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    intArrayOf(color, default)
                                )
                                log("vibrant bg updated")
                                log(color.toString())
                                appBarLayout.background = gradientDrawable
                            }
                        }
                    })
            } else {
                log("thumbnail present or empty playlist")
            }

        } else {
            log("onPlaylistVideosLoaded " + getString(R.string.data_not_found))
        }

    }

    // activity lifecycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded so the helper can recognise its own permission request code.
        overlayHelper.handleActivityResult(requestCode)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist_videos)

        val toolbar = findViewById<Toolbar>(R.id.playlistVideosToolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            elevation = 0f
            setDisplayHomeAsUpEnabled(true)
        }


        // If the extra is missing or is not a Playlist the cast throws and the activity fails to
        // start.
        currentPlaylist = intent.getSerializableExtra(PLAYLIST_KEY) as Playlist

        setupHeader()

        // The presenter must exist before the auth listener is added, because Firebase calls a
        // newly added listener straight away and onAuthStateChanged uses the presenter.
        presenter = PlaylistVideosPresenter(this)

        auth.addAuthStateListener(authListener)

        // videos is empty on a new instance, so the load starts on every onCreate, rotation
        // included.
        if (videos.isEmpty()) {
            log("loadPlaylistVideos")
            findViewById<ProgressBar>(R.id.playlistVideosProgressBar).visibility = View.VISIBLE
            presenter.loadPlaylistVideos(currentPlaylist)
        }

        findViewById<Button>(R.id.playlistInfoBottmSheetHeading).setOnClickListener {
            showPlaylistInfoDialog(it)
        }
        findViewById<FloatingActionButton>(R.id.playlistVideoPlayFAB).setOnClickListener {
            onPlayClicked(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.playlist_option_menu, menu)
        return true
    }

    /**
     * Removing the listener and detaching the presenter keep late callbacks from reaching a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        auth.removeAuthStateListener(authListener)
        presenter.detach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                // close this activity and return to preview activity (if there is any)
                finish()
                true
            }
            R.id.action_share_playlist -> {
                // The package name is fixed so the shared text always links to the store listing
                // of this app.
                val packageName = "me.obratix.obratix"
                ConnectivityHelper.shareText(
                    this,
                    "ObraTix - Discover Great Music \n\n${currentPlaylist.name}: https://play.google.com/store/apps/details?id=$packageName"
                )
                true

            }
            R.id.action_bookmark -> {
                if (::currentUser.isInitialized)
                    // The presenter gets the current follow state and works out the change; the
                    // icon updates only once setFollowing is called back.
                    presenter.toggleFollow(isFollowing, currentPlaylist, currentUser)
                else PlaylistDialogs.showLoginRequiredDialog(this)


                true
            }
            R.id.action_settings -> {

                startActivity(Intent(this, SettingsActivity::class.java))

                true
            }
            R.id.action_playlist_info -> {

                val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)

                with(builder) {
                    setTitle(currentPlaylist.name)
                    setMessage("\n${currentPlaylist.info}")
                    setPositiveButton("Done", this@PlaylistVideosActivity::onInfoDialogDone)
                }


                val dialog = builder.create()

                dialog.show()

                true
            }
            R.id.action_open_playlist_spotify -> {
                log("action_open_playlist_spotify")
                try {

                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(currentPlaylist.playlistUri)
                    )

                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the playlist URI, and that is caught below.
                    startActivity(intent)

                } catch (e: ActivityNotFoundException) {
                    showSnackbar("Spotify application not found")
                }
                true
            }
            R.id.action_edit_playlist_info -> {

                // Editing needs a signed-in user; otherwise the login-required dialog is shown.
                if (::currentUser.isInitialized) {
                    val builder = PlaylistDialogs.createEditPlaylistDialog(
                        this,
                        layoutInflater,
                        currentPlaylist,
                        currentUser
                    )

                    builder.show()
                } else PlaylistDialogs.showLoginRequiredDialog(this)

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Bookmark and edit items are shown under opposite conditions: bookmark for every category
     * except "user", edit only for "user". The info and open items are hidden when their text is
     * blank.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        val bookmarkMenu = menu?.findItem(R.id.action_bookmark)

        if (bookmarkMenu != null)
            bookmarkMenu.isVisible = currentPlaylist.category != "user"

        if (isFollowing)
            bookmarkMenu?.setIcon(R.drawable.ic_bookmark_orange_24dp)
        else
            bookmarkMenu?.setIcon(R.drawable.ic_bookmark_border_24dp)

        menu?.findItem(R.id.action_playlist_info)?.isVisible =
            !currentPlaylist.info.isBlank()
        menu?.findItem(R.id.action_open_playlist_spotify)?.isVisible =
            !currentPlaylist.playlistUri.isBlank()

        val isUserPlaylist = currentPlaylist.category == "user"


        menu?.findItem(R.id.action_edit_playlist_info)?.isVisible = isUserPlaylist

        return true
    }

    override fun onResume() {
        super.onResume()
        // An ad is requested only when a network is available, and the ad view becomes visible
        // only once an ad has loaded.
        if (ConnectivityHelper.isNetworkAvailable(this)) {
            findViewById<AdView>(R.id.adView).loadAd(
                AdRequest.Builder().build()
            )

            findViewById<AdView>(R.id.adView).setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<View>(R.id.adView)?.visibility = View.VISIBLE
                }
            })
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Losing window focus sends a local broadcast with action "TO_SERVICE_BROADCAST_INTENT"
        // and two integer extras; regaining focus only logs.
        if (!hasFocus) {
            log("no focus")
            val startServiceIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
            startServiceIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
            startServiceIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
            LocalBroadcastManager.getInstance(this).sendBroadcast(startServiceIntent)
        } else {
            log("has focus")
        }
    }


    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which picks the
     * bookmark icon from isFollowing.
     */
    override fun setFollowing(following: Boolean) {
        isFollowing = following
        this.log("Is following $following")

        invalidateOptionsMenu()
    }

    override fun onLoadingFinished() {

    }

    companion object {
        /**
         * Callers must put a Serializable Playlist under this key in the launching intent, because
         * onCreate casts it without checking.
         */
        const val PLAYLIST_KEY = "playlist_key"
    }
}
