package me.obratix.obratix.auto

import app.util.AppUtils
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.d_2
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.q_2
import android.support.v4.media.session.v_2
import bandwidth.BandwidthListenerEntry
import browser.BrowseResult
import browser.MainHandler
import common.BlockingFlag
import common.DeviceInfo
import common.HandlerProxy
import common.ListenerCallback
import common.PlayerLog
import com.google.firebase.analytics.FirebaseAnalytics
import connection.ConnectionHolder
import contexts.ContextOps
import app.coroutines.MediaBrowseCoroutine
import coroutines.CoroutineBuilders
import coroutines.IoDispatcher
import app.dispatch2.TaskDispatcher
import globals.PlayerGlobals
import handlers.SessionTask
import jobs.CollectorTask
import main.MainDispatchers
import modules.ModuleRegistry
import app.playback.MediaPlayerAdapter
import app.playback.MediaSessionCallback
import app.playback.SearchHelper
import player.DeviceCallback
import player.PlayerImpl
import prefs.ErrorMessages
import runnables.TaskRunnable
import session.MediaSessionHolder
import state.StateErrors
import app.runnables.DispatchTask
import validation.ArgumentErrors
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

class AutoMusicService : MainHandler() {

    var recentItems: List<Any> = emptyList()

    var queueItems: List<Any> = emptyList()

    var historyItems: List<Any> = emptyList()

    var browseItems: List<Any> = emptyList()

    var searchItems: List<Any> = emptyList()

    val lazyInit = lazy(TaskDispatcher(this, 17))

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    val job = CoroutineBuilders.newJob()

    /**
     * Uses the main dispatcher plus job, so cancelling job in onDestroy stops pending browse
     * loads.
     */
    val scope = run {
        val defaultDispatcher = IoDispatcher.scheduler
        val mainDispatcher = MainDispatchers.dispatcher
        CoroutineBuilders.newScope(ContextOps.plus(mainDispatcher, job))
    }

    val playbackHandler: Handler = Handler(Looper.getMainLooper())

    val sessionCallback: TaskRunnable = TaskRunnable(this, 29)

    lateinit var connectionHolder: ConnectionHolder

    lateinit var mediaSession: v_2

    lateinit var mediaPlayerAdapter: MediaPlayerAdapter

    var currentParentId: String? = null

    var positionUpdater: DispatchTask? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Every client gets a root whatever its package name, and the extras advertise search support.
     */
    override fun onGetRoot(clientPackageName: String): d_2? {
        val bundle = Bundle()
        AppUtils.analytics?.let { it.logEvent("auto_session_started", bundle) }
        val bundle2 = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
        }
        return d_2(bundle2)
    }

    override fun onLoadChildren(parentId: String, result: BrowseResult) {
        // Detached before returning so the coroutine can send the children later. The empty root
        // answers at once with null.
        result.detach()
        if (parentId == "empty_root_id") {
            result.sendResult(null)
        } else {
            CoroutineBuilders.launch(scope, null, null, MediaBrowseCoroutine(parentId, result, this, null, 8), 3)
        }
    }

    /**
     * Called with the player's position; a negative value makes the player's duration be used
     * instead, e.g. -1 with a 180000 ms duration gives pos 180000. A null player reports state 0
     * at position 0.
     */
    fun updatePlaybackState(position: Long) {
        val adapter = mediaPlayerAdapter
        val player = adapter.player
        val state = player?.playbackState() ?: 1
        val p = player?.currentPosition()?.toLong() ?: 0L
        val pos = if (position < 0) player?.duration()?.toLong() ?: 0L else position
        // Keep the duration in the session metadata in sync with the player
        if (pos > 0) {
            val session = mediaSession
            val current = (session.d as MediaSessionHolder).currentMetadata()
            if (current != null) {
                val data = current.a
                if (data.getLong("android.media.metadata.DURATION", 0L) != pos) {
                    // Edits a copy, so the current metadata's bundle is left as it was.
                    val extras = Bundle(data)
                    v_2.u(extras)
                    val keyTypes = MediaMetadataCompat.c
                    // The duration is written only when the type recorded for its key is 0; any
                    // other type raises and returns before the playback state is updated.
                    if (keyTypes.containsKey("android.media.metadata.DURATION")
                        && (keyTypes.get("android.media.metadata.DURATION") as Int) != 0
                    ) {
                        ArgumentErrors.raise("The android.media.metadata.DURATION key cannot be used to put a long")
                        return
                    }
                    extras.putLong("android.media.metadata.DURATION", pos)
                    val newMeta = MediaMetadataCompat(extras)
                    mediaSession.L(newMeta)
                }
            }
        }
        val isPlaying = player?.playWhenReady() ?: false
        // The result codes follow PlaybackStateCompat: 6 buffering, 3 playing, 2 paused, 1
        // stopped, 0 none. Ready counts as playing only while playWhenReady is true.
        val state2 = when (state) {
            2 -> 6
            3 -> if (isPlaying) 3 else 2
            4 -> 1
            else -> 0
        }
        val now = SystemClock.elapsedRealtime()
        val extras = Bundle()
        // The extras carry pos, which may be the duration rather than the position.
        extras.putLong("android.media.metadata.DURATION", pos)
        mediaSession.M(
            PlaybackStateCompat(
                state2,
                p,
                0L,
                1.0f,
                1334L,
                0,
                null,
                now,
                ArrayList<PlaybackStateCompat.CustomAction>(),
                -1L,
                extras,
            )
        )
    }

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        // The analytics instance is created once and then shared.
        if (AppUtils.analytics == null) {
            AppUtils.analytics = FirebaseAnalytics.getInstance(context.applicationContext)
        }
        val vertxInstance = SearchHelper.client
        val context2 = applicationContext
        // Mode 0 is MODE_PRIVATE.
        ErrorMessages.preferences = context2.getSharedPreferences("auto_recent_searches", 0)
        connectionHolder = ConnectionHolder(Objects.requireNonNull(applicationContext))
        mediaPlayerAdapter = MediaPlayerAdapter(Objects.requireNonNull(applicationContext)) { position -> updatePlaybackState(position) }
        val session = v_2(baseContext, "AutoMusicService")
        session.M(PlaybackStateCompat(0, 0L, 0L, 1.0f, 1334L, 0, null, SystemClock.elapsedRealtime(), ArrayList<PlaybackStateCompat.CustomAction>(), -1L, null))
        session.K(MediaSessionCallback(this, 0), null)
        mediaSession = session
        val token = (session.c as q_2).c
        // The token can be set only once: a second token raises a state error, and a null token
        // raises an argument error.
        if (token != null) {
            if (sessionToken == null) {
                sessionToken = token
                val impl = serviceImpl
                (impl.service as MainHandler).handler.post(SessionTask(6, impl, token))
                mediaSession.J(true)
                return
            }
            StateErrors.raise("The session token has already been set")
            return
        }
        ArgumentErrors.raise("Session token may not be null")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled first so no browse coroutine runs while the session and player are torn down.
        job.cancel(null)
        mediaSession.H()
        val adapter = mediaPlayerAdapter
        val believed = adapter.focusRequest
        // Focus is abandoned only when a request was made.
        if (believed != null) {
            adapter.audioManager.abandonAudioFocusRequest(believed)
        }
        val player = adapter.player
        // Release the player: detach its listeners, stop the playback thread and reset its state
        if (player != null) {
            val builder = StringBuilder("Release ")
                .append(Integer.toHexString(System.identityHashCode(player))).append(" [AndroidXMedia3/1.9.2] [")
                .append(DeviceInfo.description).append("] [")
            val modules = ModuleRegistry.modules
            val registered = synchronized(ModuleRegistry::class.java) {
                ModuleRegistry.registeredModules
            }
            PlayerLog.info("ExoPlayerImpl", builder.append(registered).append("]").toString())
            player.verifyThread()
            player.focusManager.release()
            player.wakeLock.setStayAwake(false)
            player.wifiLock.setStayAwake(false)
            val deviceCallback = player.deviceCallback
            if (deviceCallback != null && Build.VERSION.SDK_INT >= 34) {
                DeviceCallback.disable(deviceCallback)
            }
            val link = player.listenerLink
            (link.handler as HandlerProxy).handler.removeCallbacksAndMessages(null)
            val linkedPlayer = link.player as PlayerImpl
            val linkedListener = link.listener as ListenerCallback?
            linkedPlayer.verifyThread()
            val registry = linkedPlayer.listeners
            Objects.requireNonNull(linkedListener)
            registry.checkThread()
            val holders = registry.holders
            for (entry in holders) {
                // Matched with equals, unlike the bandwidth loop below, which matches by identity.
                if (entry.listener.equals(linkedListener)) {
                    val finishedEvent = registry.finishedEvent
                    entry.released = true
                    if (finishedEvent != null && entry.needsFinishedEvent) {
                        entry.needsFinishedEvent = false
                        finishedEvent.onFinished(entry.listener, entry.flags.build())
                    }
                    holders.remove(entry)
                }
            }
            val loop = player.playbackLoop
            val releasedCleanly: Boolean
            // A thread that is already released or dead counts as released cleanly. Otherwise this
            // waits up to releaseTimeoutMs for the playback thread.
            if (!loop.released && loop.playbackLooper.thread.isAlive) {
                loop.released = true
                val condition = BlockingFlag(loop.clock)
                loop.handler.obtainMessage(7, condition).sendToTarget()
                releasedCleanly = condition.awaitFor(loop.releaseTimeoutMs)
            } else {
                releasedCleanly = true
            }
            // A timed-out release queues an extra event, which flushEvents then delivers.
            if (!releasedCleanly) {
                player.listeners.queueEvent(10, okhttp3.a_2(25))
            }
            player.listeners.flushEvents()
            player.applicationHandler.handler.removeCallbacksAndMessages(null)
            val bandwidthMeter = player.bandwidthMeter
            val collector = player.analyticsCollector
            val bandwidthListeners = bandwidthMeter.eventDispatcher.listeners as CopyOnWriteArrayList<BandwidthListenerEntry>
            // A CopyOnWriteArrayList iterator walks a snapshot, so removing inside the loop does
            // not throw ConcurrentModificationException.
            for (entry in bandwidthListeners) {
                if (entry.listener === collector) {
                    entry.released = true
                    bandwidthListeners.remove(entry)
                }
            }
            val info = player.playbackInfo
            // The estimated position is taken before masking, so the stored position includes time
            // spent sleeping for offload.
            if (info.sleepingForOffload) {
                player.playbackInfo = info.withEstimatedPosition()
            }
            val idle = PlayerImpl.maskPlaybackState(player.playbackInfo, 1)
            player.playbackInfo = idle
            val loading = idle.withLoadingPeriod(idle.periodId)
            player.playbackInfo = loading
            // Buffered position is set to the current position and total buffered time to 0, so
            // nothing counts as buffered after release.
            loading.bufferedPositionUs = loading.positionUs
            player.playbackInfo.totalBufferedDurationUs = 0L
            val releasingCollector = player.analyticsCollector
            val collectorHandler = releasingCollector.handler
            collectorHandler.post(CollectorTask(releasingCollector, 7))
            val surface = player.ownedSurface
            if (surface != null) {
                surface.release()
                // Cleared so the surface cannot be released twice.
                player.ownedSurface = null
            }
            val globals = PlayerGlobals.instance
            player.released = true
        }
        adapter.player = null
        adapter.listener = null
        // The position updater is removed so it no longer posts after destroy.
        positionUpdater?.let {
            mainHandler.removeCallbacks(it)
        }
    }
}
