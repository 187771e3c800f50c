/*
 * Runs a floating video player as a started service. Each start command reads a queue of Video
 * items and a start index from the intent, falls back to SharedLists when the intent carries none,
 * and posts a media notification. The first start inflates and binds the overlay layout, adds it
 * as an overlay window, and loads a page hosting the YouTube iframe player into a
 * PlayerOneWebView. Later starts load the selected video into that same player. One
 * MediaSessionCompat per instance carries metadata and playback state, which play, pause,
 * updateMetadata and updatePlaybackState keep in step with the notification. onDestroy releases
 * the receivers, windows, notifications and session.
 */
package me.obratix.obratix.ui.floatingPlayer.playerOne

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.PlayerControlsBinding
import app.recentlyplayed.RecentlyPlayedRepository
import broadcast.LocalBroadcaster
import callbacks.RecentlyPlayedCallbackRunner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import connections.PlayerServiceConnection
import errors.ErrorReporter
import app.floating.player.FloatingPlayerClickListener
import app.floating.player.FloatingViewManager
import app.floating.player.FloatingViewTouchListener
import app.floating.player.ForegroundNotifier
import app.floating.player.MediaArtworkTarget
import app.floating.player.PlaybackStateTask
import app.floating.player.PlayerOneReceiver
import app.floating.player.PlayerSeekBarListener
import app.floating.player.PlayerTask
import listeners.PlayerTimeListener
import app.ui.SharedLists
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.PlayerOneServiceMediaButtonReceiver
import me.obratix.obratix.ui.main.MainActivity
import app.coroutines.Preconditions
import org.json.JSONObject
import app.playback.MediaSessionCallback
import receivers.ReceiverCompat
import tasks.ServiceRunnable
import views.ChildViews

/**
 * onBind returns null, so nothing binds to this service; it is driven through start intents, the
 * local broadcast receiver and the media session callback.
 */
class PlayerOneService : Service(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Both handlers post to the main looper. onDestroy clears hideRunnable from uiHandler and
     * delayedStopRunnable from delayHandler, so each runnable must be posted on the handler it is
     * paired with here.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Assigned only inside the first onStartCommand. Other methods test
     * ::floatingViewManager.isInitialized before touching it, because a configuration change,
     * playCurrentVideo or onDestroy can run before the overlay exists.
     */
    lateinit var floatingViewManager: FloatingViewManager
    /**
     * playCurrentVideo, refreshNotification and onStartCommand index videos with this value
     * directly, so it must stay within the queue's bounds.
     */
    var currentIndex = 0
    /**
     * Last state pushed to the media session; play, pause and updatePlaybackState rebuild it from
     * scratch each time.
     */
    var playbackState: PlaybackStateCompat? = null
    /**
     * Replaced wholesale on every start command that carries an intent; it is never appended to.
     */
    var videos = ArrayList<Video>()
    /**
     * updateMetadata uses this bitmap only when the video's id equals currentVideoId. The id check
     * keeps one video's artwork from being shown for another.
     */
    var cachedBitmap: Bitmap? = null
    var currentVideoId: String? = null

    /**
     * Set to the binding's web view on the first start. playCurrentVideo, play, pause and
     * updatePlaybackState dereference it unguarded, so they must not run before that.
     */
    lateinit var mPlayer: PlayerOneWebView

    /**
     * Null until onStartCommand calls initMediaSession. play, pause and updatePlaybackState use
     * !!, so they need it to be set.
     */
    var mediaSession: MediaSessionCompat? = null
    /**
     * The three PlayerOneReceiver instances share one class and differ only in the second
     * argument. onCreate registers screenReceiver and keyboardReceiver with the system and
     * serviceReceiver with LocalBroadcaster, and onDestroy unregisters each through the same
     * channel.
     */
    val screenReceiver = PlayerOneReceiver(this, 0)

    val keyboardReceiver = PlayerOneReceiver(this, 1)

    /**
     * This class only reads these two values. position goes into every playback state built here,
     * and duration goes into the METADATA_KEY_DURATION field.
     */
    var duration = 0L
    var position = 0L
    /**
     * Holds a Lazy rather than a repository: the RecentlyPlayedRepository is built only when
     * something first reads timeUpdater.value.
     */
    val timeUpdater = lazy { RecentlyPlayedRepository(this) }

    /**
     * shutdown unbinds serviceConnection only while this is true and then clears it, so a second
     * shutdown does not call unbindService again.
     */
    var bound = false
    val serviceConnection = PlayerServiceConnection(this, 2)

    val serviceReceiver = PlayerOneReceiver(this, 2)

    val delayedStopRunnable = ServiceRunnable(this, 24)

    val hideRunnable = PlayerTask(this, 0)

    /**
     * Called from onStartCommand only while mediaSession is null, so each service instance builds
     * one session. The session activity, callback and media button receiver are all attached
     * before the session is activated.
     */
    fun initMediaSession() {
        // Create a new media session
        mediaSession = MediaSessionCompat(this, "ObraTix")

        // Set up an intent so that the session can launch the activity
        val intent = Intent(applicationContext, MainActivity::class.java)
        // Tapping the session's UI opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions, and FLAG_UPDATE_CURRENT reuses a matching
        // pending intent and replaces its extras.
        val sessionActivity = PendingIntent.getActivity(
            applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        mediaSession?.setSessionActivity(sessionActivity)

        // Handle the transport controls through the callback
        val callback = MediaSessionCallback(this, 2)
        mediaSession?.setCallback(callback, null)

        // Set the intent so that media buttons work
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        // The explicit class targets the media button broadcast at
        // PlayerOneServiceMediaButtonReceiver rather than at any receiver of ACTION_MEDIA_BUTTON.
        mediaButtonIntent.setClass(this, PlayerOneServiceMediaButtonReceiver::class.java)
        val mediaButtonPendingIntent = PendingIntent.getBroadcast(
            this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        mediaSession!!.setMediaButtonReceiver(mediaButtonPendingIntent)

        // Activation comes last, so the callback and media button receiver are already attached
        // when the session starts receiving controls.
        mediaSession?.setActive(true)
    }

    /**
     * Needs a non-empty queue, an in-range currentIndex and an initialized mPlayer. It loads the
     * video with the stored quality, puts the overlay into its loading state, persists the current
     * id and playing flag, then refreshes the notification and metadata.
     */
    fun playCurrentVideo() {
        val video = videos[currentIndex]

        // Load quality setting from SharedPreferences
        val videoQuality = getSharedPreferences(
            "SETTINGS_PREF_KEY", MODE_PRIVATE
        ).getString("VIDEO_QUALITY_PREF_KEY", "default") ?: "default"

        video.id
        mPlayer.loadVideo(video.id, 0, videoQuality)

        // Update floating player UI immediately with loading state
        if (::floatingViewManager.isInitialized) {
            // The title line is formatted from the video's track and artist through the
            // current_video_title string resource.
            floatingViewManager.binding.artistText.text = getString(
                R.string.current_video_title, video.track, video.artist
            )
            floatingViewManager.updateControls(true)

            // Show loading bar
            floatingViewManager.binding.loadingBar.visibility = View.VISIBLE
            // Hide until ready
            floatingViewManager.binding.likeButton.visibility = View.GONE
            // According to the binding mapping noted in onStartCommand, likeButton and
            // repeatButton are the play and pause buttons. Both stay hidden while the loading bar
            // is visible.
            floatingViewManager.binding.repeatButton.visibility = View.GONE
        }

        // Update stored state
        val sp = applicationContext.getSharedPreferences(
            this.packageName + "_preferences",
            MODE_PRIVATE
        )
        // This file is the packageName_preferences file; onDestroy removes the same
        // current_video_pref_key from it. apply() writes asynchronously.
        with(sp.edit()) {
            putString("current_video_pref_key", video.id)
            putBoolean("PLAYING_STATE_KEY", true)
            apply()
        }

        // The notification is first posted with isPlaying false, and updateMetadata reposts it
        // with true right after.
        refreshNotification(false)

        // Update media session metadata - try to use cached bitmap if available
        updateMetadata(video)
    }

    // Turn off the service
    fun shutdown() {
        val manager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only the notification with id 3, whereas onDestroy cancels all of this app's
        // notifications.
        manager.cancel(3)

        if (bound) {
            Intent(this, PlayerOneService::class.java)
            this.unbindService(this.serviceConnection)
            bound = false
        }
        // stopSelf leads to onDestroy, which performs the rest of the teardown.
        this.stopSelf()
    }

    fun pause() {
        // Runs script against the page's global player object. It has an effect only after
        // onYouTubeIframeAPIReady in the loaded page has created that object.
        mPlayer.loadUrl("javascript:player.pauseVideo();")
        refreshNotification(true)

        // With speed 1f and the elapsedRealtime timestamp, a controller can extrapolate the shown
        // position from position onward.
        playbackState = PlaybackStateCompat.Builder().setActions(310L).setState(
            PlaybackStateCompat.STATE_PAUSED,
            position,
            1f,
            SystemClock.elapsedRealtime(),
        ).build()
        mediaSession!!.setPlaybackState(playbackState)
    }

    fun play() {
        // Same mechanism as pause: it calls playVideo on the page's player object, so it also
        // depends on the player having been created.
        mPlayer.loadUrl("javascript:player.playVideo();")
        refreshNotification(true)

        // Update the playback state to playing
        playbackState = PlaybackStateCompat.Builder().setActions(310L).setState(
            PlaybackStateCompat.STATE_PLAYING,
            position,
            1f,
            SystemClock.elapsedRealtime(),
        ).build()
        mediaSession!!.setPlaybackState(playbackState)
    }

    /**
     * Plays the next video
     */
    fun playNext() {
        // Wraps to the first item after the last one. Example: with 3 videos and currentIndex 2,
        // the increment gives 3, which is not below 3, so the index resets to 0 and the first
        // video plays.
        currentIndex++
        if (currentIndex < videos.size) {
            playCurrentVideo()
        } else {
            // Reached the end: Loop back to start
            currentIndex = 0
            playCurrentVideo()
        }
    }

    /**
     * Update the media session metadata and artwork
     */
    fun updateMetadata(video: Video) {
        // Takes one of two paths. When the cached bitmap belongs to this video, it publishes that
        // bitmap and returns. Otherwise it publishes the default artwork at once and starts an
        // async thumbnail load that receives the same builder and default bitmap.
        val builder = MediaMetadataCompat.Builder()

        // Use the cached bitmap if it belongs to this video
        if (video.id == currentVideoId && cachedBitmap != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cachedBitmap!!)
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.track)
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artist)
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            mediaSession?.setMetadata(builder.build())
            updatePlaybackState()
            refreshNotification(true)
            return
        }

        // Fallback to default immediately
        currentVideoId = video.id
        // The default artwork is decoded from resources again on every fallback call.
        val defaultArtwork = BitmapFactory.decodeResource(resources, R.drawable.default_dark_horizontal)
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, defaultArtwork)
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.track)
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artist)
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
        mediaSession?.setMetadata(builder.build())
        updatePlaybackState()
        refreshNotification(true)

        // Then load the thumbnail asynchronously
        val requestBuilder = Glide.with(this).asBitmap().load(video.thumbnail)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        requestBuilder.into(MediaArtworkTarget(this, builder, video, defaultArtwork))
    }


    /**
     * Refresh the notification
     */
    fun refreshNotification(isPlaying: Boolean) {
        // Throws on an empty queue or an out-of-range currentIndex, so callers need a valid
        // selection.
        val video = videos[currentIndex]
        Preconditions.showNotification(
            this,
            video,
            mediaSession,
            isPlaying,
            ForegroundNotifier(this, 1)
        )
    }

    /**
     * Update playback state with current position
     */
    fun updatePlaybackState() {
        // Only a player state of 1 maps to STATE_PLAYING; every other value, including loading or
        // ended states, is reported as STATE_PAUSED.
        val state = if (mPlayer.getPlaybackState() == 1) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        playbackState = PlaybackStateCompat.Builder().setActions(310L).setState(
            state,
            position,
            1f,
            SystemClock.elapsedRealtime(),
        ).build()
        // Requires the media session, like play and pause.
        mediaSession!!.setPlaybackState(playbackState)
    }


    override fun onAudioFocusChange(i: Int) {
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::floatingViewManager.isInitialized) {
            // Reapplying the current mode lets the overlay lay itself out again for the new
            // configuration, such as a rotation.
            floatingViewManager.setMode(floatingViewManager.mode)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The local receiver only sees broadcasts sent through LocalBroadcaster with the
        // TO_SERVICE_BROADCAST_INTENT action.
        LocalBroadcaster.getInstance(this).registerReceiver(
            serviceReceiver, IntentFilter("TO_SERVICE_BROADCAST_INTENT")
        )

        // Register the screen-off and headset receiver
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(AudioManager.ACTION_HEADSET_PLUG)
        }
        ReceiverCompat.registerReceiver(this, screenReceiver, intentFilter, 4)

        // Register keyboard visibility receiver
        val keyboardFilter = IntentFilter("me.obratix.obratix.KEYBOARD_VISIBILITY_CHANGED")
        ReceiverCompat.registerReceiver(this, keyboardReceiver, keyboardFilter, 4)
    }

    /**
     * Undoes what onCreate and onStartCommand set up: the persisted current video id,
     * notifications, receivers, pending runnables, overlay windows and the media session.
     */
    override fun onDestroy() {
        // Remove the video info from SP when the player is dismissed
        val sp = applicationContext.getSharedPreferences(
            this.packageName + "_preferences", MODE_PRIVATE
        )

        with(sp.edit()) {
            remove("current_video_pref_key")
            apply()
        }

        // Remove any sort of notification
        val manager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()

        // Unregister the receivers
        LocalBroadcaster.getInstance(this).unregisterReceiver(serviceReceiver)
        this.unregisterReceiver(screenReceiver)
        // Only the keyboard receiver's unregistration is guarded. An exception there is logged and
        // the rest of the teardown continues.
        try {
            this.unregisterReceiver(keyboardReceiver)
        } catch (e: Exception) {
            Log.e("PlayerOneService", "Error unregistering keyboard receiver", e)
        }

        uiHandler.removeCallbacks(hideRunnable)
        delayHandler.removeCallbacks(delayedStopRunnable)

        // The overlay root is removed whenever the manager exists, and overlayView only while the
        // manager reports it as shown. Both removals share one try, so an exception from the first
        // skips the second.
        if (::floatingViewManager.isInitialized) {
            floatingViewManager.windowManager.let { windowManager ->
                try {
                    windowManager.removeView(floatingViewManager.binding.root)
                    if (floatingViewManager.shown) floatingViewManager.overlayView?.let { overlay ->
                        windowManager.removeView(overlay)
                    }
                } catch (e: Exception) {
                    Log.e("FloatingViewManager", "Error removing view", e)
                }
            }
        }

        // Terminate the media session
        mediaSession?.run {
            // The session is deactivated before release, so controllers see it go inactive first.
            setActive(false)
            release()
        }

        this.stopSelf()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // stopSelf does not return from this method. The remaining steps still run; with a null
        // intent the extras block is skipped and the existing queue is kept.
        if (intent == null) {
            this.stopSelf()
        }

        // Set up the media session
        if (mediaSession == null) {
            // initMediaSession runs only while no session exists, so repeated start commands reuse
            // the first session.
            try {
                initMediaSession()

                val audioManager = this.getSystemService(AUDIO_SERVICE) as AudioManager
            } catch (e: RemoteException) {
                e.printStackTrace()
                this.stopSelf()
            }
        }

        // Process intent extras
        intent?.let {
            // Defaults to the first item when the extra is absent, and the value is not
            // bounds-checked against the queue.
            currentIndex = it.getIntExtra("play_position", 0)
            videos = (when {
                // On API 34 and above the class-typed overload is used; below that, the deprecated
                // untyped one. A null result becomes an empty list.
                Build.VERSION.SDK_INT >= 34 -> it.getParcelableArrayListExtra<Video>("videos_key", Video::class.java)
                else -> @Suppress("DEPRECATION") it.getParcelableArrayListExtra<Video>("videos_key")
            } ?: ArrayList<Video>())
            if (videos.isEmpty()) {
                // Copies the shared list into a new ArrayList, so later changes to
                // SharedLists.items do not alter this queue.
                videos = ArrayList(@Suppress("UNCHECKED_CAST") (SharedLists.items as List<Video>))
                videos.size
            }
        }

        // Display media style notification
        if (videos.isNotEmpty()) {
            val video = videos[currentIndex]
            Preconditions.showNotification(
                this,
                video,
                mediaSession,
                false,
                ForegroundNotifier(this, 0)
            )
        }

        // The overlay and web player are built once per service instance. Later start commands
        // replace the queue and load the selected video into the existing player.
        if (!::floatingViewManager.isInitialized) {
            val manager = FloatingViewManager(this, this)
            floatingViewManager = manager
            val context: Context = manager.context
            val view = LayoutInflater.from(ContextThemeWrapper(context, R.style.AppTheme))
                .inflate(R.layout.layout_floating_player, null, false)
            val root = view as FrameLayout

            // Bind the floating player layout, remembering the id of the first missing view
            var missingId = R.id.play_pause_container
            // Each lookup first records its id in missingId and then looks the view up, so a
            // failed lookup leaves missingId naming the missing view. Example: if player_seekbar
            // is absent, every earlier lookup succeeds and missingId holds R.id.player_seekbar.
            val binding = run bind@{
                // play_pause_container is only checked for presence; it is not passed to the
                // binding.
                ChildViews.find(view, R.id.play_pause_container) as FrameLayout? ?: return@bind null
                missingId = R.id.player_action_fullscreen
                val fullscreenButton = ChildViews.find(view, R.id.player_action_fullscreen) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_fullscreen_exit
                val fullscreenExitButton = ChildViews.find(view, R.id.player_action_fullscreen_exit) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_large_screen
                val largeScreenButton = ChildViews.find(view, R.id.player_action_large_screen) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_mute
                val muteButton = ChildViews.find(view, R.id.player_action_mute) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_next
                val nextButton = ChildViews.find(view, R.id.player_action_next) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_pause
                val pauseButton = ChildViews.find(view, R.id.player_action_pause) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_play
                val playButton = ChildViews.find(view, R.id.player_action_play) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_playlist
                val playlistButton = ChildViews.find(view, R.id.player_action_playlist) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_previous
                val previousButton = ChildViews.find(view, R.id.player_action_previous) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_setting
                val settingButton = ChildViews.find(view, R.id.player_action_setting) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_action_stop_service
                val stopServiceButton = ChildViews.find(view, R.id.player_action_stop_service) as ImageButton?
                    ?: return@bind null
                missingId = R.id.player_controls_bottom_left
                val bottomLeftControls = ChildViews.find(view, R.id.player_controls_bottom_left) as ConstraintLayout?
                    ?: return@bind null
                missingId = R.id.player_controls_opacity
                val opacityControls = ChildViews.find(view, R.id.player_controls_opacity) as ConstraintLayout?
                    ?: return@bind null
                missingId = R.id.player_controls_play_pause
                val playPauseControls = ChildViews.find(view, R.id.player_controls_play_pause) as ConstraintLayout?
                    ?: return@bind null
                missingId = R.id.player_controls_top
                val topControls = ChildViews.find(view, R.id.player_controls_top) as ConstraintLayout?
                    ?: return@bind null
                missingId = R.id.player_controls_top_group
                val topGroupControls = ChildViews.find(view, R.id.player_controls_top_group) as ConstraintLayout?
                    ?: return@bind null
                missingId = R.id.player_seekbar
                val seekBar = ChildViews.find(view, R.id.player_seekbar) as SeekBar?
                    ?: return@bind null
                missingId = R.id.player_view
                val playerView = ChildViews.find(view, R.id.player_view) as PlayerOneWebView?
                    ?: return@bind null
                missingId = R.id.progress_bar
                val progressBar = ChildViews.find(view, R.id.progress_bar) as ProgressBar?
                    ?: return@bind null
                missingId = R.id.tv_current_time
                val currentTimeText = ChildViews.find(view, R.id.tv_current_time) as TextView?
                    ?: return@bind null
                missingId = R.id.tv_current_video_title
                val currentVideoTitleText = ChildViews.find(view, R.id.tv_current_video_title) as TextView?
                    ?: return@bind null
                missingId = R.id.tv_duration
                val durationText = ChildViews.find(view, R.id.tv_duration) as TextView?
                    ?: return@bind null
                missingId = R.id.tv_duration_separator
                val durationSeparatorText = ChildViews.find(view, R.id.tv_duration_separator) as TextView?
                    ?: return@bind null
                // Arguments are positional. The binding's field names do not match these views, so
                // the listener wiring below follows the mapping comment, not these variable names.
                PlayerControlsBinding(
                    root, fullscreenButton, fullscreenExitButton, largeScreenButton,
                    muteButton, nextButton, pauseButton, playButton,
                    playlistButton, previousButton, settingButton, stopServiceButton,
                    bottomLeftControls, opacityControls, playPauseControls, topControls,
                    topGroupControls, seekBar, playerView, progressBar, currentTimeText, currentVideoTitleText,
                    durationText, durationSeparatorText
                )
            }
            // When a view is missing, the window is never added, and the missing id's resource
            // name goes into the error message.
            if (binding == null) {
                ErrorReporter.fail("Missing required view with ID: " + view.resources.getResourceName(missingId))
                return 0
            }
            manager.binding = binding

            // Add the floating player as an overlay window
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT
            )
            // The manager holds the same object, so the gravity and offsets set next apply when
            // addView uses manager.layoutParams.
            manager.layoutParams = params
            // With top-start gravity, x and y are pixel offsets from the top-left corner, so the
            // overlay starts flush left and 120 pixels down.
            params.gravity = Gravity.TOP or Gravity.START
            params.x = 0
            params.y = 120
            manager.windowManager.addView(manager.binding.root, manager.layoutParams)
            // The close-zone overlay is inflated here but not added to the window. onDestroy
            // removes it only when the manager reports it as shown.
            manager.overlayView = (ContextThemeWrapper(context, R.style.AppTheme)
                .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.close_zone_overlay, null)
            // The binding's fields follow its parameter order, not the views: likeButton holds
            // player_action_play, repeatButton pause, shuffleButton next, fullscreenButton previous,
            // volumeButton playlist, playButton fullscreen, pauseButton fullscreen_exit, expandButton
            // stop_service, previousButton mute, closeButton setting and nextButton large_screen.
            manager.binding.likeButton.setOnClickListener(FloatingPlayerClickListener(manager, 0))
            manager.binding.repeatButton.setOnClickListener(FloatingPlayerClickListener(manager, 1))
            manager.binding.shuffleButton.setOnClickListener(FloatingPlayerClickListener(manager, 2))
            manager.binding.fullscreenButton.setOnClickListener(FloatingPlayerClickListener(manager, 3))
            manager.binding.volumeButton.setOnClickListener(FloatingPlayerClickListener(manager, 4))
            manager.binding.playButton.setOnClickListener(FloatingPlayerClickListener(manager, 5))
            manager.binding.pauseButton.setOnClickListener(FloatingPlayerClickListener(manager, 6))
            manager.binding.expandButton.setOnClickListener(FloatingPlayerClickListener(manager, 7))
            manager.binding.previousButton.setOnClickListener(FloatingPlayerClickListener(manager, 8))
            manager.binding.closeButton.setOnClickListener(FloatingPlayerClickListener(manager, 9))
            manager.binding.seekBar.setOnSeekBarChangeListener(PlayerSeekBarListener(manager))
            manager.binding.webView.setOnTouchListener(FloatingViewTouchListener(manager))
            // Applies the initial mode, the same call onConfigurationChanged repeats later.
            manager.setMode(manager.mode)

            // Show the loading state until the player is ready
            if (videos.isNotEmpty()) {
                floatingViewManager.binding.loadingBar.visibility = View.VISIBLE
                floatingViewManager.binding.likeButton.visibility = View.GONE
                floatingViewManager.binding.repeatButton.visibility = View.GONE
            }
            // From this point on, play, pause and playCurrentVideo have a player to act on.
            mPlayer = floatingViewManager.binding.webView
            Log.w(
                "PlayerOneService",
                "KeyboardDetectorService is not running. Enable it in Settings > Accessibility > ObraTix Keyboard Detector"
            )

            // Load the YouTube iframe player into the web view
            mPlayer.appOrigin = "https://me.obratix.obratix/"
            // The fallback literal carries only autoplay, controls, enablejsapi, fs,
            // iv_load_policy, rel and origin, with the origin concatenated in unescaped.
            val playerVars: String = try {
                val json = JSONObject()
                json.put("autoplay", 1)
                json.put("controls", 0)
                json.put("enablejsapi", 1)
                json.put("fs", 1)
                json.put("iv_load_policy", 3)
                json.put("modestbranding", 0)
                json.put("playsinline", 0)
                json.put("rel", 0)
                json.put("showinfo", 0)
                json.put("cc_load_policy", 0)
                json.put("origin", mPlayer.appOrigin)
                json.toString()
            } catch (e: Exception) {
                Log.e("PlayerOneWebView", "Failed to build playerVars", e)
                "{\"autoplay\":1,\"controls\":0,\"enablejsapi\":1,\"fs\":1,\"iv_load_policy\":3,\"rel\":0,\"origin\":\"" +
                    mPlayer.appOrigin + "\"}"
            }
            // Must be set before the page text is built, because the html string concatenates
            // playerVarsJson into the player config.
            mPlayer.playerVarsJson = playerVars
            val cookieManager = CookieManager.getInstance()
            // The player content comes from a different origin than the page's base URL, so
            // third-party cookies are enabled for this web view.
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(mPlayer, true)
            // The page injects the iframe API script and builds the global player in
            // onYouTubeIframeAPIReady. It reports back through the Android bridge with log,
            // reportError, playerReady, playerStateChange, playerError, notifyDuration and
            // notifyCurrentTime. Duration is sent on ready and once more, one second after the
            // first playing state, because durationNotified is never reset. getCurrentTime and
            // playVideoAt are for native code to call.
            val html = "<!DOCTYPE html>\n<html>\n<head>\n    <style type=\"text/css\">\n    html {\n        height: 100%;\n    }\n    body {\n        min-height: 100%;\n        background-color: #000;\n        margin: 0;\n    }\n    iframe {\n        position: absolute;\n        border: none;\n        height: 100%;\n        width: 100%;\n        top: 0;\n        left: 0;\n        bottom: 0;\n        right: 0;\n    }\n    </style>\n</head>\n<body>\n<div id=\"player\"></div>\n<script>\n    var tag = document.createElement('script');\n    tag.src = \"https://www.youtube.com/iframe_api\";\n    var firstScriptTag = document.getElementsByTagName('script')[0];\n    firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n    var player;\n    var durationNotified = false;\n    // Add comprehensive error handling\n    window.addEventListener('error', function(evt) {\n        Android.reportError('Window error: ' + evt.message + ' at ' + evt.filename + ':' + evt.lineno);\n    });\n    window.addEventListener('unhandledrejection', function(evt) {\n        Android.reportError('Unhandled promise rejection: ' + evt.reason);\n    });\n    function onYouTubeIframeAPIReady() {\n        try {\n            Android.log('onYouTubeIframeAPIReady invoked; typeof YT=' + typeof YT + ' typeof YT.Player=' + typeof YT.Player);\n            var playerConfig = {\n                width: '100%',\n                height: '100%',\n                playerVars: " +
                mPlayer.playerVarsJson +
                ",\n                events: {\n                    'onReady': onPlayerReady,\n                    'onStateChange': onPlayerStateChange,\n                    'onError': onPlayerError\n                }\n            };\n            Android.log('Final player config: ' + JSON.stringify(playerConfig, null, 2));\n            player = new YT.Player('player', playerConfig);\n        } catch (err) {\n            Android.reportError('Failed to construct YT.Player: ' + err);\n        }\n    }\n    function onPlayerReady(event) {\n        try {\n            Android.log('onPlayerReady fired');\n            Android.playerReady();\n            Android.notifyDuration(player.getDuration());\n        } catch (err) {\n            Android.reportError('onPlayerReady error: ' + err);\n        }\n    }\n    function onPlayerStateChange(event) {\n        try {\n            Android.log('onPlayerStateChange: ' + event.data);\n            Android.playerStateChange(event.data);\n            if (event.data == YT.PlayerState.PLAYING && !durationNotified) {\n                setTimeout(function() {\n                    try {\n                        Android.notifyDuration(player.getDuration());\n                    } catch (err) {\n                        Android.reportError('getDuration error: ' + err);\n                    }\n                }, 1000);\n                durationNotified = true;\n            }\n        } catch (err) {\n            Android.reportError('onPlayerStateChange error: ' + err);\n        }\n    }\n    function onPlayerError(event) {\n        var code = event && typeof event.data !== 'undefined' ? event.data : -1;\n        Android.reportError('YT player error: ' + code);\n        Android.playerError(code);\n    }\n    function getCurrentTime(){\n        try {\n            Android.notifyCurrentTime(player.getCurrentTime());\n        } catch (err) {\n            Android.reportError('getCurrentTime error: ' + err);\n        }\n    }\n    function playVideoAt(index){\n        try {\n            player.playVideoAt(index);\n        } catch (err) {\n            Android.reportError('playVideoAt error: ' + err);\n        }\n    }\n    </script>\n</body>\n</html>\n"
            mPlayer.webChromeClient = WebChromeClient()
            val settings = mPlayer.settings
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true
            // Lets autoplay start without a tap, because no user gesture reaches the page.
            settings.mediaPlaybackRequiresUserGesture = false
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.javaScriptCanOpenWindowsAutomatically = true
            mPlayer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            // A JavaScript interface becomes visible on the next page load, so it must be added
            // before loadDataWithBaseURL for the page's Android calls to resolve.
            mPlayer.addJavascriptInterface(mPlayer, "Android")
            // Loading with appOrigin as the base URL gives the page the same origin that the
            // origin player var declares.
            mPlayer.loadDataWithBaseURL(mPlayer.appOrigin, html, "text/html", "UTF-8", null)

            // Player-ready, current-time, duration and playback-state callbacks are attached to
            // the web view, which forwards the bridge calls to them.
            mPlayer.setOnPlayerReadyRunnable(PlayerTask(this, 1))
            mPlayer.setCurrentTimeListener(PlayerTimeListener(this))

            mPlayer.setOnDurationListener(RecentlyPlayedCallbackRunner(this, 12))

            // A third preferences file. PlaybackStateTask receives its editor for recording
            // playing state.
            val editor = applicationContext.getSharedPreferences(
                "PLAYING_STATE", MODE_PRIVATE
            ).edit()

            mPlayer.setOnPlaybackStateChange(PlaybackStateTask(0, this, editor))
        } else if (intent != null && videos.isNotEmpty() && ::mPlayer.isInitialized) {
            playCurrentVideo()
        }

        // Don't restart the service if it gets killed
        return START_NOT_STICKY
    }
}
