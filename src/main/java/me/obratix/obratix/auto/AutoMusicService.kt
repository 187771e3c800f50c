/*
 * Serves a browsable, searchable media library to media browser clients and plays chosen tracks
 * through a media session. onCreate has to run first: it builds the connection holder, the player
 * adapter and the session, publishes the session token, and fills the lateinit fields that the
 * other methods read. Browse and search requests are detached and answered later from coroutines
 * in a main-thread scope tied to job, which onDestroy cancels. findItem resolves a media id by
 * scanning the five track-list fields, and searchItems is refilled by each search. While playing,
 * a self-reposting runnable on playbackHandler republishes the playback state every second.
 */
package me.obratix.obratix.auto

import app.util.AppUtils
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media3.common.Player
import com.google.firebase.analytics.FirebaseAnalytics
import app.coroutines.MediaBrowseCoroutine
import app.dispatch2.TaskDispatcher
import app.music.ConnectionHolder
import app.playback.ArtistListLoader
import app.playback.MediaItemData
import app.playback.MediaPlayerAdapter
import app.playback.MediaSessionCallback
import app.playback.SearchHelper
import app.runnables.DispatchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import prefs.RecentSearchesHolder
import java.util.ArrayList
import java.util.Objects

class AutoMusicService : MediaBrowserServiceCompat() {

    var recommendedTracks: List<MediaItemData> = emptyList()

    var chartTracks: List<MediaItemData> = emptyList()

    var recentlyPlayedTracks: List<MediaItemData> = emptyList()

    var currentTracks: List<MediaItemData> = emptyList()

    /**
     * Replaced as a whole by each successful search, so results from an earlier search can no
     * longer be found by findItem.
     */
    var searchItems: List<MediaItemData> = emptyList()

    val recentlyPlayedRepository = lazy(TaskDispatcher(this, 17))

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Parent of scope. Cancelling it in onDestroy cancels every coroutine launched from browse,
     * search and playFromSearch.
     */
    val job = Job()

    /**
     * Coroutines run on the main thread, the same thread as both handlers and the session calls.
     */
    val scope = run {
        val mainDispatcher = Dispatchers.Main
        CoroutineScope(mainDispatcher + job)
    }

    val serviceScope get() = scope

    val playbackHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * While playing, refreshes the session's playback state every 1000 ms (the refresh loop of
     * app/dispatch/TaskRunnable.java, kind 29).
     */
    val sessionCallback: Runnable = object : Runnable {
        override fun run() {
            // Passing -1 makes updatePlaybackState use the player's duration. The loop keeps
            // reposting itself until pausePlayback or onDestroy removes it.
            updatePlaybackState(-1L)
            playbackHandler.postDelayed(this, 1000L)
        }
    }

    lateinit var connectionHolder: ConnectionHolder

    val musicSource: ConnectionHolder get() = connectionHolder

    lateinit var mediaSession: MediaSessionCompat

    lateinit var mediaPlayerAdapter: MediaPlayerAdapter

    var currentParentId: String? = null

    /**
     * Holds the last posted task, so a new play can remove it if it hasn't run yet.
     */
    var positionUpdater: DispatchTask? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Every client gets the same root. The extras advertise search support, which leads browsers
     * to call onSearch. The analytics event is logged only once AppUtils.analytics is set.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        val bundle = Bundle()
        AppUtils.analytics?.let { it.logEvent("auto_session_started", bundle) }
        val bundle2 = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
        }
        return BrowserRoot("media_root_id", bundle2)
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        // The result is sent later from a coroutine, and the library requires detach before this
        // method returns in that case.
        result.detach()
        // This id is answered at once with null, and no coroutine is started.
        if (parentId == "empty_root_id") {
            result.sendResult(null)
        } else {
            @Suppress("UNCHECKED_CAST")
            scope.launch(block = MediaBrowseCoroutine(parentId, result, this, null, 8) as suspend CoroutineScope.() -> Unit)
        }
    }

    /** Answers a browser's search with the YouTube results for the query, or null on failure. */
    override fun onSearch(query: String, extras: Bundle?, result: Result<MutableList<MediaItem>>) {
        result.detach()
        scope.launch {
            try {
                // If this throws, the client gets null and searchItems keeps its previous
                // contents.
                val tracks = musicSource.search(query)
                searchItems = tracks
                result.sendResult(tracks.map { it.mediaItem }.toMutableList())
            } catch (e: Exception) {
                result.sendResult(null)
            }
        }
    }

    /**
     * loadGenres and loadArtists differ only in the integer passed to ArtistListLoader.
     */
    suspend fun loadGenres(result: Result<MutableList<MediaItem>>) {
        ArtistListLoader(this, result, 1).invoke(scope)
    }

    suspend fun loadArtists(result: Result<MutableList<MediaItem>>) {
        ArtistListLoader(this, result, 0).invoke(scope)
    }

    /** The item with this media id among the lists the service has sent, or null. */
    fun findItem(mediaId: String): MediaItemData? =
        (currentTracks + chartTracks + recentlyPlayedTracks + recommendedTracks + searchItems)
            .firstOrNull { it.mediaItem.mediaId == mediaId }

    /**
     * The argument becomes the reported duration, not the position. For example, -1 uses the
     * player's duration, 0 gives 0, and 5000 gives 5000. The reported position is always the
     * player's currentPosition, or 0 without a player.
     */
    fun updatePlaybackState(position: Long) {
        val adapter = mediaPlayerAdapter
        val player = adapter.player
        // Without a player the state is 1, which matches no branch below, so the session state
        // becomes 0.
        val state = player?.playbackState ?: 1
        val p = player?.currentPosition ?: 0L
        val pos = if (position < 0) player?.duration ?: 0L else position
        // Keep the duration in the session metadata in sync with the player
        if (pos > 0) {
            val session = mediaSession
            val current = session.controller.metadata
            if (current != null) {
                val data = current.bundle
                // Metadata is rebuilt only when the stored duration differs, so once it matches,
                // the per-second loop leaves it alone.
                if (data.getLong("android.media.metadata.DURATION", 0L) != pos) {
                    // Edits a copy, so the current metadata's bundle is left as it was.
                    // The duration is written only when the type recorded for its key is 0; any
                    // other type raises and returns before the playback state is updated.
                    val newMeta = MediaMetadataCompat.Builder(current)
                        .putLong("android.media.metadata.DURATION", pos).build()
                    mediaSession.setMetadata(newMeta)
                }
            }
        }
        val isPlaying = player?.playWhenReady ?: false
        // For example, READY with playWhenReady true gives 3 and with it false gives 2, while IDLE
        // gives 0.
        val state2 = when (state) {
            Player.STATE_BUFFERING -> 6
            Player.STATE_READY -> if (isPlaying) 3 else 2
            Player.STATE_ENDED -> 1
            else -> 0
        }
        // The update time lets clients extrapolate the position at speed 1.0 between the
        // one-second refreshes.
        val now = SystemClock.elapsedRealtime()
        val extras = Bundle()
        // The extras carry the duration even when it is 0.
        extras.putLong("android.media.metadata.DURATION", pos)
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(state2, p, 1.0f, now)
                .setActions(1334L)
                .setExtras(extras)
                .build()
        )
    }

    /**
     * Plays a track the browser was sent, showing its metadata in the session, and adds it to the
     * recently played videos (DispatchTask kind 25, posted as positionUpdater).
     */
    fun playFromMediaId(mediaId: String) {
        // An id not found in any list is ignored: metadata, playback and the refresh loop stay as
        // they were.
        val item = findItem(mediaId) ?: return
        currentParentId = mediaId
        mediaSession.setMetadata(item.mediaMetadata)
        mediaPlayerAdapter.playMedia(mediaId)
        positionUpdater?.let { mainHandler.removeCallbacks(it) }
        positionUpdater = DispatchTask(25, item, this).also { mainHandler.post(it) }
        // Removing before posting keeps a single copy of the refresh loop. Repeated plays would
        // otherwise refresh several times per second.
        playbackHandler.removeCallbacks(sessionCallback)
        playbackHandler.post(sessionCallback)
    }

    /** Searches for the query and plays the first result. */
    fun playFromSearch(query: String) {
        // An empty result plays nothing and publishes no state. A failure publishes the current
        // state with duration 0.
        scope.launch {
            try {
                searchItems = musicSource.search(query)
                searchItems.firstOrNull()?.let { playFromMediaId(it.mediaItem.mediaId ?: "") }
            } catch (e: Exception) {
                updatePlaybackState(0L)
            }
        }
    }

    fun resumePlayback() {
        mediaPlayerAdapter.resume()
        // Same remove-then-post as playFromMediaId, so resuming never starts a second loop.
        playbackHandler.removeCallbacks(sessionCallback)
        playbackHandler.post(sessionCallback)
    }

    fun pausePlayback() {
        mediaPlayerAdapter.pause()
        // Stops the loop, then publishes the state once. Passing 0 leaves the metadata duration
        // untouched.
        playbackHandler.removeCallbacks(sessionCallback)
        updatePlaybackState(0L)
    }

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        // The instance lives in AppUtils, so it is created only once even if the service is
        // created again.
        if (AppUtils.analytics == null) {
            AppUtils.analytics = FirebaseAnalytics.getInstance(context.applicationContext)
        }
        val vertxInstance = SearchHelper.client
        val context2 = applicationContext
        RecentSearchesHolder.prefs = context2.getSharedPreferences("auto_recent_searches", 0)
        connectionHolder = ConnectionHolder(Objects.requireNonNull(applicationContext))
        // The callback reads mediaSession, which is assigned only further down. A callback before
        // that point would access an uninitialized lateinit.
        mediaPlayerAdapter = MediaPlayerAdapter(Objects.requireNonNull(applicationContext)) { position -> updatePlaybackState(position) }
        val session = MediaSessionCompat(baseContext, "AutoMusicService")
        // Starts at state 0 and position 0 until something plays.
        session.setPlaybackState(PlaybackStateCompat.Builder().setState(0, 0L, 1.0f, SystemClock.elapsedRealtime()).setActions(1334L).build())
        session.setCallback(MediaSessionCallback(this, 0), null)
        mediaSession = session
        val token = session.sessionToken
        // Publishing the token lets connected browsers reach this session for control.
        sessionToken = token
        mediaSession.isActive = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending browse and search coroutines first, so they don't resume and send
        // results after the session is released.
        job.cancel(null)
        // Stops the refresh loop before release, since it would otherwise call into the released
        // session.
        playbackHandler.removeCallbacks(sessionCallback)
        mediaSession.release()
        val adapter = mediaPlayerAdapter
        val believed = adapter.focusRequest
        // Focus is abandoned only if the adapter recorded a request.
        if (believed != null) {
            adapter.audioManager.abandonAudioFocusRequest(believed)
        }
        val player = adapter.player
        // Release the player: detach its listeners, stop the playback thread and reset its state
        if (player != null) {
            adapter.listener?.let { player.removeListener(it) }
            player.release()
        }
        // With player null, any later updatePlaybackState call sees no player and reports state 0.
        adapter.player = null
        adapter.listener = null
        positionUpdater?.let {
            mainHandler.removeCallbacks(it)
        }
    }
}
