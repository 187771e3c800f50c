package app.playback2

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.d_2
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.f_2
import android.support.v4.media.session.q_2
import android.support.v4.media.session.v_2
import android.support.v4.media.session.w_2
import android.support.v4.media.session.x_2
import android.util.Log
import dispatch.MainDispatcher
import media.MediaSessionHolder
import mediabuttons.MediaButtonIntents
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.main.MainActivity
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import notifications.NotificationAction
import notifications.NotificationBuilder
import notifications.NotificationSender
import notifications.NotifyTask
import notifications.SideChannel
import player.PlaybackListener
import player.PlayerState
import scheduling.DispatcherGroup
import app.coroutines.MediaBrowseCoroutine
import styles.PlayerStyle
import tasks.TaskScope
import tasks.launch
import tasks.newJob
import tasks.newScope
import tasks.withContext

/**
 * Holds at most one media session, audio manager and notification for the whole process.
 */
@SuppressLint("StaticFieldLeak")
object PlaybackManager {
    var mediaSession: v_2? = null
    /**
     * Work is launched on the main dispatcher under this object's own job.
     */
    val scope =
        newScope(MainDispatcher.dispatcher + newJob())
    val sharedHelper = AudioFocusListener()

    var audioManager: AudioManager? = null
    var audioFocusRequest: AudioFocusRequest? = null

    fun startPlayback(
        context: Context,
        videoView: PlaybackListener,
        video: Video,
        fragment: YoutubePlayerFragment,
    ) {
        // Any earlier session is torn down first, so only one session and notification exist at a
        // time.
        if (mediaSession != null) {
            stopPlayback(context)
        }

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mediaBrowse = MediaBrowseCoroutine(context, video, fragment, null, 15)

        @Suppress("UNCHECKED_CAST")
        scope.launch(block = mediaBrowse as suspend TaskScope.() -> Unit)
    }

    fun stopPlayback(context: Context) {
        mediaSession?.run {
            J(false)
            H()
        }

        // Audio focus is abandoned only if a request was stored.
        audioFocusRequest?.let { request ->
            audioManager?.abandonAudioFocusRequest(request)
        }

        // Uses id 101, the same id that updateNotification posts under.
        NotificationSender(context).manager.cancel(null, 101)
        // Cleared so the next startPlayback skips teardown.
        mediaSession = null
        audioManager = null
    }

    fun startMetadataUpdate(
        context: Context,
        video: Video,
        duration: Long,
    ) {
        scope.launch {
            // buildMetadata moves to the IO dispatcher for the thumbnail. The result is applied
            // back on the main dispatcher.
            val playbackMetadata = buildMetadata(context, video, duration)
            @Suppress("UNCHECKED_CAST")
            withContext(
                MainDispatcher.dispatcher,
                MetadataApplier(playbackMetadata, context, video, null, 0) as suspend TaskScope.() -> Unit,
            )
        }
    }

    fun updatePlayback(
        context: Context,
        video: Video,
        state: PlayerState,
        duration: Long,
    ) {
        // Without a session no state is pushed. updateNotification then returns early as well.
        mediaSession?.apply {
            M(buildPlaybackState(state, duration))
        }

        updateNotification(context, state)
    }

    @SuppressLint("RestrictedApi")
    fun updateNotification(
        context: Context,
        state: PlayerState,
    ) {
        val sessionHolder = mediaSession?.d as MediaSessionHolder?
        val builder: MediaMetadataCompat? = sessionHolder?.metadata()

        // Playback state as reported by the session's controller.
        val controller: PlaybackStateCompat? = run {
            if (sessionHolder == null) return@run null
            val implementation = sessionHolder.implementation as f_2
            val token = implementation.e
            if (token.a() != null) {
                try {
                    return@run token.a().v()
                } catch (e: RemoteException) {
                    Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e)
                }
            }

            val playbackState = implementation.a.playbackState ?: return@run null
            val customActions = w_2.j(playbackState)
            val actions = if (customActions != null) {
                val converted = ArrayList<PlaybackStateCompat.CustomAction?>(customActions.size)
                for (item in customActions) {
                    // Null custom actions stay as null entries, so the remaining actions keep
                    // their positions.
                    val action = if (item != null) {
                        val actionExtras = w_2.l(item)
                        v_2.u(actionExtras)
                        val customAction =
                            PlaybackStateCompat.CustomAction(w_2.f(item), w_2.o(item), w_2.m(item), actionExtras)
                        customAction.e = item
                        customAction
                    } else {
                        null
                    }
                    converted.add(action)
                }
                converted
            } else {
                null
            }

            val stateExtras = x_2.a(playbackState)
            v_2.u(stateExtras)
            val compat = PlaybackStateCompat(
                w_2.r(playbackState), w_2.q(playbackState), w_2.i(playbackState),
                w_2.p(playbackState), w_2.g(playbackState), 0, w_2.k(playbackState), w_2.n(playbackState),
                actions, w_2.h(playbackState), stateExtras,
            )
            compat.y = playbackState
            compat
        }

        // Without both metadata and a playback state, no notification is posted or updated.
        if (builder == null || controller == null) return

        val clickIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("PLAY_VIDEO", true)
        }

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
        // extras. Android 12 and later require a mutability flag.
        val sessionActivity =
            PendingIntent.getActivity(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        or PendingIntent.FLAG_IMMUTABLE,
            )

        // Only PLAYING shows Pause. Every other state, including BUFFERING, shows Play.
        val pauseOrPlay = when (state) {
            PlayerState.PLAYING -> {
                val pending = MediaButtonIntents.forAction(context, PlaybackStateCompat.ACTION_PAUSE)
                NotificationAction(android.R.drawable.ic_media_pause, "Pause", pending)
            }

            else -> {
                val pending = MediaButtonIntents.forAction(context, PlaybackStateCompat.ACTION_PLAY)
                NotificationAction(android.R.drawable.ic_media_play, "Play", pending)
            }
        }

        val notification = NotificationBuilder(context, "youtube_player_channel").apply {
            title = NotificationBuilder.limitLength(
                builder.a.getCharSequence(MediaMetadataCompat.METADATA_KEY_TITLE)?.toString()
            )
            text = NotificationBuilder.limitLength(
                builder.a.getCharSequence(MediaMetadataCompat.METADATA_KEY_ARTIST)?.toString()
            )
            // If reading the bitmap fails, the failure is logged and the notification is built
            // without a large icon.
            val largeIcon: Bitmap? = try {
                builder.a.getParcelable<Bitmap>(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
            } catch (e: Exception) {
                Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e)
                null
            }
            setLargeIcon(largeIcon)
            this.notification.icon = android.R.drawable.ic_media_play
            contentIntent = sessionActivity
            run {
                val mediaStyle = PlayerStyle()
                val session = mediaSession
                mediaStyle.sessionToken = if (session != null) (session.c as q_2).c else null
                // These indexes point at the three actions added below, in order: previous,
                // play/pause, next. Reordering the addAction calls changes what the compact view
                // shows.
                mediaStyle.compactActions = intArrayOf(0, 1, 2)
                setStyle(mediaStyle)
            }

            val previousPending = MediaButtonIntents.forAction(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            addAction(NotificationAction(android.R.drawable.ic_media_previous, "Previous", previousPending))
            addAction(pauseOrPlay)
            val nextPending = MediaButtonIntents.forAction(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
            addAction(NotificationAction(android.R.drawable.ic_media_next, "Next", nextPending))
            setFlag(8, true)
            // This flag is set only while playing or buffering.
            setFlag(2, state == PlayerState.PLAYING || state == PlayerState.BUFFERING)
        }

        val sender = NotificationSender(context)
        val builtNotification = notification.build()
        val extras = builtNotification.extras
        // Notifications that ask for the side channel are handed to it instead of being posted.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            val task = NotifyTask(context.packageName, builtNotification)
            synchronized(NotificationSender.lock) {
                if (NotificationSender.sideChannel == null) {
                    NotificationSender.sideChannel = SideChannel(context.applicationContext)
                }
                NotificationSender.sideChannel!!.handler.obtainMessage(0, task).sendToTarget()
            }
            // Removes any notification posted under id 101, so it is not shown twice.
            sender.manager.cancel(null, 101)
        } else {
            sender.manager.notify(null, 101, builtNotification)
        }
    }

    fun buildPlaybackState(
        state: PlayerState,
        duration: Long,
    ): PlaybackStateCompat {
        // ENDED maps to stopped. Any unlisted state maps to none.
        val playbackState = when (state) {
            PlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            PlayerState.BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            PlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            PlayerState.ENDED -> PlaybackStateCompat.STATE_STOPPED

            else -> PlaybackStateCompat.STATE_NONE
        }

        val customActions = ArrayList<PlaybackStateCompat.CustomAction>()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        return PlaybackStateCompat(
            playbackState, duration, 0L, 1.0f, 311L, 0, null,
            elapsedRealtime, customActions, -1L, null,
        )
    }

    suspend fun buildMetadata(
        context: Context,
        video: Video,
        duration: Long,
    ): MediaMetadataCompat {
        // The thumbnail is loaded on the IO dispatcher. When it is null, the platform's default
        // app icon is used.
        @Suppress("UNCHECKED_CAST")
        val thumbnailBitmap =
            withContext(
                DispatcherGroup.io,
                androidx.lifecycle.n_2(context, video.thumbnail, null, 8) as suspend TaskScope.() -> Bitmap?,
            )

        return d_2().run {
            e(MediaMetadataCompat.METADATA_KEY_TITLE, video.track)
            e(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artist)
            d(duration)
            c(
                thumbnailBitmap
                    ?: BitmapFactory.decodeResource(
                        context.resources,
                        android.R.drawable.sym_def_app_icon,
                    ),
            )

            a()
        }
    }
}
