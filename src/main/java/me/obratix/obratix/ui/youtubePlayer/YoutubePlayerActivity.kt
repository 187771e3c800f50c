/*
 * Hosts a YouTube player for a list of videos passed in the launching intent, with tabs for an
 * up-next list, related videos and a floating-window option. onCreate reads the list and start
 * index, builds the pager and tabs, and then initializes the player fragment. When initialization
 * succeeds, the player is stored, the video IDs are cued at the start index, and fullscreen and
 * state listeners are attached. videos and videoIds are parallel lists, and playPosition indexes
 * both. Choosing the third tab hands the same list and position to the floating player and closes
 * this activity.
 */
package me.obratix.obratix.ui.youtubePlayer

import adapters.ChartsPagerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.floating.player.PlayerOneUtils
import app.ui.AppUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import me.obratix.obratix.R
import me.obratix.obratix.models.SecurePref
import me.obratix.obratix.models.Video
import app.playlist.nowplaying.RelatedVideosFragment
import upnext.UpNextFragment
import helpers.ConnectivityHelper
import utils.OverlayPermissionHelper

/**
 * Serves as the overlay-permission listener so that the helper can report back, though both
 * callbacks do nothing.
 */
class YoutubePlayerActivity : AppCompatActivity(), OverlayPermissionHelper.OverlayPermissionListener {
    /**
     * Set only in onInitializationSuccess, so every use is guarded with isInitialized.
     */
    private lateinit var mYouTubePlayer: YouTubePlayer
    private var isFullscreen = false
    /**
     * Index into videos and videoIds of the video to cue; it is passed to the up-next fragment and
     * to the floating player.
     */
    private var playPosition = 0
    /**
     * Video IDs in the same order as videos, because the player's cueVideos takes IDs and an
     * index.
     */
    private val videoIds =  ArrayList<String>()
    private var videos: MutableList<Video> = ArrayList()

    /**
     * Lazy, so the helper is built on first use, after the activity exists.
     */
    private val overlayPermissionHelper by lazy { OverlayPermissionHelper(this, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        // The launching intent must carry a serializable list of Video under this key, or the cast
        // throws.
        videos = intent.getSerializableExtra("videos_key") as ArrayList<Video>
        playPosition = intent.getIntExtra("play_position", 0)

        setupViewPager()

        // The TabLayout's first child is its strip of tab views, and child 2 is the third tab, so
        // the layout must declare at least three tabs.
        val tabs = (findViewById(R.id.tabs) as TabLayout).getChildAt(0) as LinearLayout
        val tab = tabs.getChildAt(2) as LinearLayout
        val layoutParams = tab.layoutParams as(LinearLayout.LayoutParams)
        // Halves the third tab's share of the width relative to the others.
        layoutParams.weight = 0.5f
        tab.layoutParams = layoutParams

        (findViewById(R.id.tabs) as TabLayout).addOnTabSelectedListener(tabSelectedListener)

        // The fragment is declared in the layout, so it already exists at this point.
        val youTubePlayerFragment = supportFragmentManager.findFragmentById(R.id.youtube_player_fragment) as YouTubePlayerSupportFragment

        for (video in videos) {
            videoIds.add(video.id)
        }
        val apiKeyStore = SecurePref(applicationContext)
        // With no stored key, the player is never initialized during this activity's life, so
        // cueVideo does nothing and onDestroy skips release.
        if (apiKeyStore.ytApiKey.isNotEmpty()) {
            youTubePlayerFragment.initialize(apiKeyStore.ytApiKey, initListener)
        } else {
            // Requests keys for a later launch and does not retry initialization here.
            AppUtils.fetchApiKeys(applicationContext)
            logDebug("ytApiKey is invalid")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player may never have been created if initialization failed or no key was stored.
        if (::mYouTubePlayer.isInitialized) {
            logDebug( "onDestroy: mYouTubePlayer.release()")
            mYouTubePlayer.release()
        }
        // Sends a local broadcast carrying code 7 and a screen-size value of 0 to a receiver
        // listening on this action.
        val broadcastIntent = Intent("TO_SERVICE_BROADCAST_INTENT")
        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 7)
        broadcastIntent.putExtra("TO_SERVICE_SCREEN_SIZE_KEY", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)
    }

    override fun onResume() {
        super.onResume()
        // Ads are requested on every resume, and the view is shown only once an ad has actually
        // loaded.
        if (ConnectivityHelper.shouldShowAds(this)) {
            val mAdView = findViewById(R.id.adView) as AdView
            val adRequest = AdRequest.Builder()
            mAdView.loadAd(adRequest.build())

            mAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    (findViewById(R.id.adView) as AdView?)?.visibility = View.VISIBLE
                }
            })
        }
    }

    private val initListener = object : YouTubePlayer.OnInitializedListener {

        override fun onInitializationFailure(provider: YouTubePlayer.Provider?, youTubeInitializationResult: YouTubeInitializationResult) {
            logDebug( "onInitializationFailure")
            // Recoverable failures show the library's dialog, which returns with RECOVERY_REQUEST.
            if (youTubeInitializationResult.isUserRecoverableError()) {
                // User can recover from the failure by installing YouTube Or Enabling service, etc.
                youTubeInitializationResult.getErrorDialog(this@YoutubePlayerActivity, RECOVERY_REQUEST).show()
            } else {
                // YouTube player cannot be played for some other unknown reason.
                showSnackbar("Unable to play video on your device")
            }
        }

        override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youTubePlayer: YouTubePlayer, wasRestored: Boolean) {
            logDebug( "onInitializationSuccess")
            mYouTubePlayer = youTubePlayer
            // Cues without autoplay, starting at 0 ms of the video at playPosition within the
            // whole list.
            mYouTubePlayer.cueVideos(videoIds, playPosition, 0)
            mYouTubePlayer.setOnFullscreenListener(fullscreenListener)
            mYouTubePlayer.setPlayerStateChangeListener(playbackListener)
        }
    }
    /**
     * Only records the state; nothing in this class reads isFullscreen.
     */
    private val fullscreenListener : YouTubePlayer.OnFullscreenListener = YouTubePlayer.OnFullscreenListener { isFullscreen ->
        this@YoutubePlayerActivity.isFullscreen = isFullscreen
    }

    private val playbackListener : YouTubePlayer.PlayerStateChangeListener = object : YouTubePlayer.PlayerStateChangeListener {
            override fun onAdStarted() {
                logDebug( "onAdStarted")
            }

            // Saves the ID of each video the player loads under a shared preference key,
            // overwriting the previous value.
            override fun onLoaded(videoId: String) {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val editor = sharedPreferences.edit()
                editor.putString("current_video_pref_key", videoId)
                editor.apply()
            }

            override fun onVideoStarted() {
                logDebug( "onVideoStarted")
            }

            override fun onVideoEnded() {
                logDebug( "onVideoEnded")
            }

            override fun onLoading() {
                logDebug( "onLoading")
            }

            override fun onError(errorReason: YouTubePlayer.ErrorReason?) {
                logDebug( "onError")
            }
        }

    /**
     * Tab 0 maps to pager page 0 and tab 1 to page 1. Tab 2 has no page and opens the floating
     * player instead.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Swiping the pager selects the matching tab, which calls back here and sets the same
            // page again, which is harmless.
            when (tab.position) {
                0 -> (findViewById(R.id.viewpager) as ViewPager).setCurrentItem(0, true)
                1 -> (findViewById(R.id.viewpager) as ViewPager).setCurrentItem(1, true)
                2 -> {
                    showOverlayPermissionOrPlay()
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * Adds the pages in tab order: up next, built from the same videos and playPosition, then
     * related videos.
     */
    private fun setupViewPager() {
        logDebug( "setupViewPager")
        val indigoTabsPagerAdapter = ChartsPagerAdapter(supportFragmentManager)
        indigoTabsPagerAdapter.addFragment(UpNextFragment.newInstance(videos, playPosition), "Up Next")
        indigoTabsPagerAdapter.addFragment(RelatedVideosFragment(), "Related Videos")
        (findViewById(R.id.viewpager) as ViewPager).setAdapter(indigoTabsPagerAdapter)
        (findViewById(R.id.viewpager) as ViewPager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab strip in step with swipes. Only pages 0 and 1 exist, so tab 2 is never
            // reached this way.
            override fun onPageSelected(position: Int) {
                val tabLayout = findViewById(R.id.tabs) as TabLayout?
                if (tabLayout != null) {
                    tabLayout.getTabAt(position)?.select()
                }
            }
        })
    }
    private fun showSnackbar(message: String) {
        val mySnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        mySnackbar.show()
    }

    private fun showOverlayPermissionOrPlay() {
        if (overlayPermissionHelper.hasPermission()) {
            // The floating player takes over from the current playPosition, and this activity then
            // finishes, which fires onDestroy's release and broadcast.
            PlayerOneUtils.startFloatingPlayer(playPosition, this, "", videos)
            finish()
        } else {
            // Without permission, Accept asks the helper to request it; the result arrives in
            // onActivityResult.
            val ac = AlertDialog.Builder(this, R.style.CustomAlertDialog)
            ac.setTitle("Permission Required")
            ac.setMessage("\nOverlay permission is required to play video in a floating window\n")
            ac.setNegativeButton("Deny") { dialog: DialogInterface, _: Int -> dialog.cancel() }
            ac.setPositiveButton("Accept") { _: DialogInterface, _: Int -> overlayPermissionHelper.requestPermission() }
            ac.create().show()
        }
    }

    /**
     * Public entry for cueing a chosen video, and it does nothing until the player exists. A new
     * video is appended to both lists to keep their indices aligned. For example, with IDs [a, b],
     * cueing c gives [a, b, c] and playPosition 2.
     */
    fun cueVideo(video: Video) {
        if (::mYouTubePlayer.isInitialized) {
            val isVideoIdExist = videoIds.contains(video.id)
            if (isVideoIdExist) {
                mYouTubePlayer.cueVideos(videoIds, videoIds.indexOf(video.id), 0)
            } else {
                videoIds.add(video.id)
                videos.add(video)
            }
            // Updates playPosition so that a later switch to the floating player starts from this
            // video.
            playPosition = videoIds.indexOf(video.id)
            mYouTubePlayer.cueVideos(videoIds, videoIds.indexOf(video.id), 0)
        }
    }

    override fun onPermissionGranted() {
    }

    override fun onPermissionDenied() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is passed on; the helper decides whether the code is its own.
        overlayPermissionHelper.handleActivityResult(requestCode)
    }

    companion object {
        private const val LOGTAG = "YoutubePlayerActivity"
        /**
         * Request code for the YouTube recovery dialog.
         */
        private const val RECOVERY_REQUEST = 1
    }

    private fun logDebug(debugString: String) {
        Log.d(LOGTAG, debugString)
    }
}
