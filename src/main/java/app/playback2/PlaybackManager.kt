/*
 * Runs one media session for the YouTube player from a single shared object that holds the
 * session, the audio manager, the focus request and a main-thread coroutine scope. startPlayback
 * first tears down any existing session through stopPlayback and then launches the setup
 * coroutine. startMetadataUpdate builds metadata off the main thread and hands it to a setup step
 * on the main thread. Player state changes go through updatePlayback, which sets the session's
 * playback state and rebuilds the media notification. The notification is posted and cancelled
 * under id 101 with a null tag, so each post replaces the previous one.
 */
package app.playback2

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.session.MediaController
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.session.MediaButtonReceiver
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.main.MainActivity
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import app.coroutines.MediaBrowseCoroutine
import androidx.media.app.NotificationCompat as MediaNotificationCompat

@SuppressLint("StaticFieldLeak")
object PlaybackManager {
    @JvmField
    var mediaSession: MediaSessionCompat? = null
    @JvmField
    val scope =
        CoroutineScope(Dispatchers.Main + Job())
    @JvmField
    val sharedHelper = AudioFocusListener()

    @JvmField
    var audioManager: AudioManager? = null
    @JvmField
    var audioFocusRequest: AudioFocusRequest? = null

    fun startPlayback(
        context: Context,
        videoView: YouTubePlayer,
        video: Video,
        fragment: YoutubePlayerFragment,
    ) {
        // A non-null session means earlier playback is still set up, so it is released first and
        // the old session and its notification do not linger.
        if (mediaSession != null) {
            stopPlayback(context)
        }

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val mediaBrowse = MediaBrowseCoroutine(context, video, fragment, null, 15)

        @Suppress("UNCHECKED_CAST")
        scope.launch(block = mediaBrowse as suspend CoroutineScope.() -> Unit)
    }

    fun stopPlayback(context: Context) {
        mediaSession?.run {
            isActive = false
            release()
        }

        audioFocusRequest?.let { request ->
            audioManager?.abandonAudioFocusRequest(request)
        }

        // Uses the same null tag and id 101 that updateNotification posts under, so this removes
        // the media notification.
        NotificationManagerCompat.from(context).cancel(null, 101)
        // With these cleared, updatePlayback and updateNotification post nothing until a new
        // session exists.
        mediaSession = null
        audioManager = null
    }

    fun startMetadataUpdate(
        context: Context,
        video: Video,
        duration: Long,
    ) {
        // Launched on the main-thread scope; buildMetadata moves the thumbnail fetch to the IO
        // dispatcher, and the result is applied back on Main.
        scope.launch {
            val playbackMetadata = buildMetadata(context, video, duration)
            @Suppress("UNCHECKED_CAST")
            withContext(
                Dispatchers.Main,
                PlayerSetupLambda(playbackMetadata, context, video, null, 0) as suspend CoroutineScope.() -> Unit,
            )
        }
    }

    fun updatePlayback(
        context: Context,
        video: Video,
        state: PlayerState,
        position: Long,
    ) {
        // Without a session the state is dropped, but updateNotification still runs and then
        // returns early.
        mediaSession?.apply {
            setPlaybackState(buildPlaybackState(state, position))
        }

        updateNotification(context, state)
    }

    @SuppressLint("RestrictedApi")
    @JvmStatic
    fun updateNotification(
        context: Context,
        state: PlayerState,
    ) {
        // Metadata and state are read back from the session's own controller, so the notification
        // shows whatever was last set on the session.
        val sessionHolder = mediaSession?.controller
        val builder: MediaMetadataCompat? = sessionHolder?.metadata

        // Playback state as reported by the session's controller.
        val controller: PlaybackStateCompat? = run {
            if (sessionHolder == null) return@run null
            val implementation = sessionHolder.mediaController as MediaController
            val token = sessionHolder.sessionToken
            // An extra binder on the token lets the compat controller query the session directly;
            // if that call fails with RemoteException, control falls through to the framework
            // controller below.
            if (token.extraBinder != null) {
                try {
                    return@run sessionHolder.playbackState
                } catch (e: RemoteException) {
                    Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e)
                }
            }

            // Otherwise the framework PlaybackState is converted to its compat form by hand,
            // copying state, position, speed, update time, buffered position, actions, error
            // message, queue item and extras.
            val playbackState = implementation.playbackState ?: return@run null
            val customActions = playbackState.customActions
            val actions = if (customActions != null) {
                val converted = ArrayList<PlaybackStateCompat.CustomAction?>(customActions.size)
                for (item in customActions) {
                    val action = if (item != null) {
                        val actionExtras = item.extras
                        // The extras get the compat class loader before conversion, so their
                        // parcelable contents can be read.
                        MediaSessionCompat.ensureClassLoader(actionExtras)
                        val customAction =
                            PlaybackStateCompat.CustomAction.fromCustomAction(item)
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

            val stateExtras = playbackState.extras
            MediaSessionCompat.ensureClassLoader(stateExtras)
            val compat = PlaybackStateCompat.Builder()
                .setState(playbackState.state, playbackState.position, playbackState.playbackSpeed, playbackState.lastPositionUpdateTime)
                .setBufferedPosition(playbackState.bufferedPosition).setActions(playbackState.actions)
                .setErrorMessage(0, playbackState.errorMessage).setActiveQueueItemId(playbackState.activeQueueItemId)
                .setExtras(stateExtras)
            // Null entries in the converted list are skipped.
            actions?.filterNotNull()?.forEach { compat.addCustomAction(it) }
            compat.build()
        }

        // Nothing is posted unless both metadata and a playback state exist, which also covers a
        // missing session.
        if (builder == null || controller == null) return

        val clickIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("PLAY_VIDEO", true)
        }

        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later;
        // FLAG_UPDATE_CURRENT refreshes the extra on an existing intent with request code 0.
        val sessionActivity =
            PendingIntent.getActivity(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        or PendingIntent.FLAG_IMMUTABLE,
            )

        // Only the PLAYING state shows Pause; paused, buffering, ended and any other state show
        // Play.
        val pauseOrPlay = when (state) {
            PlayerState.PLAYING -> {
                val pending = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
                NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause", pending)
            }

            else -> {
                val pending = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
                NotificationCompat.Action(android.R.drawable.ic_media_play, "Play", pending)
            }
        }

        val notification = NotificationCompat.Builder(context, "youtube_player_channel").apply {
            setContentTitle(
                builder.getText(MediaMetadataCompat.METADATA_KEY_TITLE)?.toString()
            )
            setContentText(
                builder.getText(MediaMetadataCompat.METADATA_KEY_ARTIST)?.toString()
            )
            // Reading the album art can throw; in that case the notification goes out without a
            // large icon.
            val largeIcon: Bitmap? = try {
                builder.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
            } catch (e: Exception) {
                Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e)
                null
            }
            setLargeIcon(largeIcon)
            setSmallIcon(android.R.drawable.ic_media_play)
            setContentIntent(sessionActivity)
            run {
                val mediaStyle = MediaNotificationCompat.MediaStyle()
                val session = mediaSession
                mediaStyle.setMediaSession(if (session != null) session.sessionToken else null)
                // Indices 0, 1 and 2 are the three actions added below, in order: previous, play
                // or pause, and next, so all three show in the compact view.
                mediaStyle.setShowActionsInCompactView(0, 1, 2)
                setStyle(mediaStyle)
            }

            val previousPending = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            addAction(NotificationCompat.Action(android.R.drawable.ic_media_previous, "Previous", previousPending))
            addAction(pauseOrPlay)
            val nextPending = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
            addAction(NotificationCompat.Action(android.R.drawable.ic_media_next, "Next", nextPending))
            // Because the notification is rebuilt on each state change, this keeps later updates
            // from sounding or vibrating again.
            setOnlyAlertOnce(true)
            // Ongoing while playing or buffering keeps the notification from being swiped away;
            // once it is paused or ended, it can be dismissed.
            setOngoing(state == PlayerState.PLAYING || state == PlayerState.BUFFERING)
        }

        val sender = NotificationManagerCompat.from(context)
        val builtNotification = notification.build()
        val extras = builtNotification.extras
        // Notifications that ask for the side channel are handed to it instead of being posted.
        // NotificationManagerCompat does that itself, under the same id 101.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            Log.d("PlaybackManager", "Notification goes to the side channel")
        }
        sender.notify(null, 101, builtNotification)
    }

    @JvmStatic
    fun buildPlaybackState(
        state: PlayerState,
        position: Long,
    ): PlaybackStateCompat {
        // Maps the player's states onto session states; ENDED becomes STOPPED, and any player
        // state not listed becomes STATE_NONE.
        val playbackState = when (state) {
            PlayerState.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            PlayerState.BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            PlayerState.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            PlayerState.ENDED -> PlaybackStateCompat.STATE_STOPPED

            else -> PlaybackStateCompat.STATE_NONE
        }

        val customActions = ArrayList<PlaybackStateCompat.CustomAction>()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Speed 1.0 with the elapsedRealtime timestamp lets controllers extrapolate the current
        // position without further updates; for example, position 30000 ms stamped 5 s ago reads
        // as 35000 ms while playing.
        return PlaybackStateCompat.Builder()
            .setState(playbackState, position, 1.0f, elapsedRealtime)
            .setActions(311L)
            .build()
    }

    suspend fun buildMetadata(
        context: Context,
        video: Video,
        duration: Long,
    ): MediaMetadataCompat {
        // Runs on the IO dispatcher so loading the thumbnail does not block the main thread; the
        // result may be null.
        @Suppress("UNCHECKED_CAST")
        val thumbnailBitmap =
            withContext(
                Dispatchers.IO,
                androidx.lifecycle.n_2(context, video.thumbnail, null, 8) as suspend CoroutineScope.() -> Bitmap?,
            )

        // A null thumbnail falls back to the platform's default app icon as album art.
        return MediaMetadataCompat.Builder().run {
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.track)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.artist)
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                thumbnailBitmap
                    ?: BitmapFactory.decodeResource(
                        context.resources,
                        android.R.drawable.sym_def_app_icon,
                    ),
            )

            build()
        }
    }
}
