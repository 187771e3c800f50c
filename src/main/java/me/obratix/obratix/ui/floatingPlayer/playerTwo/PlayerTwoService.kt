/*
 * Runs a foreground service that shows a YouTube player in a system overlay window. onCreate
 * acquires a partial wake lock, posts an ongoing low-importance notification and inflates the
 * floating player and close-zone layouts. It then sets its own LifecycleRegistry to CREATED,
 * attaches a YoutubePlayerEventListener, adds the player window at the top-left and hands both
 * sets of window parameters to a CloseZoneDragListener. onStartCommand stores each incoming Video
 * and loads it right away only once youTubePlayer is initialized; otherwise the video is just kept
 * in currentVideo. onDestroy removes the windows and releases the player and the wake lock.
 */
package me.obratix.obratix.ui.floatingPlayer.playerTwo

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import app.playback2.YoutubePlayerEventListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import me.obratix.obratix.R
import me.obratix.obratix.models.Video
import app.floating.playertwo.CloseZoneDragListener

class PlayerTwoService : Service(), LifecycleOwner {

    lateinit var windowManager: WindowManager
    lateinit var floatingView: View
    lateinit var youTubePlayerView: YouTubePlayerView
    /**
     * Not assigned in this class; onStartCommand checks isInitialized before using it.
     */
    lateinit var youTubePlayer: YouTubePlayer
    lateinit var lifecycleRegistry: LifecycleRegistry

    /**
     * Inflated in onCreate but not added to the window manager there; onDestroy removes it only
     * when closeZoneShown is true.
     */
    var closeZoneView: View? = null
    var closeZoneShown = false

    var currentVideo: Video? = null
    /**
     * Nullable so onDestroy can skip release when no lock was created.
     */
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // Obtain a wake lock to prevent the CPU from going to sleep
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial lock keeps the CPU running while the screen is off; it is acquired without a
        // timeout and held until onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ObraTix:FloatingPlayerWakeLock")
        wakeLock?.acquire()

        // Create a notification channel for the foreground service
        val channelId = "obratix_floating_player"
        val channel = NotificationChannel(
            channelId,
            "ObraTix Floating Player",
            NotificationManager.IMPORTANCE_LOW
        )
        // The channel must exist before the notification built on channelId is shown by
        // startForeground.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        // Build the notification
        val notification: Notification = Notification.Builder(this, channelId)
            .setContentTitle("ObraTix Floating Player")
            .setContentText("Playing video in floating window")
            .setSmallIcon(R.drawable.ic_notification_play)
            .setOngoing(true)
            .build()

        // Start the service in the foreground
        startForeground(1, notification)

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the window manager applies its own LayoutParams when the
        // view is added.
        floatingView = inflater.inflate(R.layout.youtube_player_floating_layout, null)
        closeZoneView = inflater.inflate(R.layout.close_zone_overlay, null)

        // Full width, 200 px tall and anchored to the bottom; not focusable, so key input goes to
        // whatever is underneath, and FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
        // bounds.
        val closeZoneParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, 200, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.BOTTOM
        }

        val bottomPaddingPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            400f,
            resources.displayMetrics
        )

        // With BOTTOM gravity, y = 0 places the zone flush against the bottom edge.
        closeZoneParams.y = 0

        youTubePlayerView = floatingView.findViewById(R.id.floating_youtube_player_view)
        lifecycleRegistry = LifecycleRegistry(this)
        // The registry stays at CREATED until onDestroy moves it to DESTROYED, and it backs the
        // lifecycle property.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED

        val onInitializedListener = YoutubePlayerEventListener(this, 1)
        youTubePlayerView.addYouTubePlayerListener(onInitializedListener)

        // Set up the layout parameters for the floating window
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply {
            // With TOP|START gravity, x and y are offsets from the top-left corner, so the window
            // starts at the left edge, 100 px down.
            gravity = Gravity.TOP or Gravity.START
            x = 0
            y = 100
        }

        // Adding a TYPE_APPLICATION_OVERLAY window throws if the app lacks permission to draw over
        // other apps.
        windowManager.addView(floatingView, layoutParams)

        // The listener receives the same layoutParams instance that was passed to addView, along
        // with the close-zone parameters.
        floatingView.setOnTouchListener(CloseZoneDragListener(
            this,
            layoutParams,
            closeZoneParams
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        // removeView is called only when floatingView was assigned in onCreate.
        if (::floatingView.isInitialized) {
            windowManager.removeView(floatingView)
        }

        //Remove the close zone if it was added
        if (closeZoneShown) {
            // Any exception from removing a view that is already detached is swallowed.
            closeZoneView?.let {
                try {
                    windowManager.removeView(it)
                } catch (e: Exception) {
                    // Ignore if already removed
                }
            }
        }

        youTubePlayerView.release()

        // Release the wake lock
        wakeLock?.let {
            // Releasing a reference-counted wake lock that is not held throws, so the lock is
            // checked first.
            if (it.isHeld) {
                it.release()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Handle new video and position
        val newVideo = intent?.let { if (Build.VERSION.SDK_INT >= 33) { it.getParcelableExtra("extra_video", Video::class.java) } else {
            @Suppress("DEPRECATION") (it.getParcelableExtra("extra_video") as? Video) } }
        val newPosition = intent?.getIntExtra("extra_position", -1) ?: -1
        if (newVideo != null) {
            currentVideo = newVideo
            if (::youTubePlayer.isInitialized) {
                // Playback of a new video always starts at 0 seconds.
                youTubePlayer.loadVideo(newVideo.id, 0f)
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are pending.
        return START_NOT_STICKY
    }

    /**
     * Exposes the registry so components observing this service see the CREATED and DESTROYED
     * states set above.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
}
