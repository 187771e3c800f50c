/*
 * Stand-in for media3 ExoPlayer's private playlist state (ExoPlayerImpl's fields, its media source
 * holders, playlist timeline and playback info), which kind 5 of the merged androidx.lifecycle.n_2
 * names: the served ExoPlayer keeps them private. Just the members that branch calls.
 */
package exoplayer

import android.os.Handler
import androidx.media3.exoplayer.source.MediaSource
import java.util.Random

class PlayerInternals(
    @JvmField val mediaSourceFactory: MediaSource.Factory,
    @JvmField val internalPlayer: InternalPlayer,
    @JvmField var playbackInfo: PlaybackState,
    @JvmField var shuffleOrder: ShuffleState,
    @JvmField val useLazyPreparation: Boolean
) {
    @JvmField var pendingOperationAcks = 0
    @JvmField val mediaSourceHolderSnapshots = ArrayList<MediaSourceHolderSnapshot>()

    /**
     * Empty here, while ExoPlayer's check throws or warns when called off the application thread.
     */
    fun verifyApplicationThread() {}

    fun currentWindowIndex(info: PlaybackState) = if (info.timeline.isEmpty()) -1 else 0

    fun currentPosition() = playbackInfo.positionUs / 1000

    /** A start position in microseconds for the window, or the given one for an empty timeline. */
    fun positionAfterTimelineChange(timeline: PlaylistTimeline, windowIndex: Int, positionUs: Long) =
        if (timeline.isEmpty() || windowIndex == -1) positionUs else 0L

    fun maskTimelineAndPosition(info: PlaybackState, timeline: PlaylistTimeline, positionUs: Long) =
        PlaybackState(info.playbackState, timeline, positionUs)

    fun positionUs(info: PlaybackState) = info.positionUs

    /** Takes the new state; ackCount operations are then acknowledged. */
    fun updatePlaybackInfo(info: PlaybackState, ackCount: Int, timelineChanged: Boolean, reason: Int, positionUs: Long, index: Int) {
        pendingOperationAcks -= ackCount
        playbackInfo = info
    }

    companion object {
        @JvmStatic
        fun maskPlaybackState(info: PlaybackState, state: Int) = PlaybackState(state, info.timeline, info.positionUs)
    }
}

/** The playback thread's side: messages go to its handler. */
class InternalPlayer(@JvmField val handler: Handler)

class PlaybackState(@JvmField val playbackState: Int, @JvmField val timeline: PlaylistTimeline, @JvmField val positionUs: Long) {
    fun withoutError() = this
}

class MediaSourceHolder(@JvmField val mediaSource: MediaSource, @JvmField val useLazyPreparation: Boolean) {
    @JvmField val uid = Any()
}

class MediaSourceHolderSnapshot(@JvmField val uid: Any, @JvmField val mediaSource: MediaSource)

class ShuffleState(@JvmField val random: Random, @JvmField val length: Int = 0) {
    fun withLength(length: Int) = ShuffleState(random, length)
}

class PlaylistTimeline(@JvmField val holders: List<MediaSourceHolderSnapshot>, @JvmField val shuffleOrder: ShuffleState) {
    @JvmField val windowCount = holders.size

    fun isEmpty() = windowCount == 0

    /**
     * Shuffle mode is ignored, so a non-empty timeline always starts at window 0.
     */
    fun firstWindowIndex(shuffleModeEnabled: Boolean) = if (isEmpty()) -1 else 0
}

/** What the playback thread gets with message 17: the new playlist. */
class PlaylistUpdate(@JvmField val holders: List<MediaSourceHolder>, @JvmField val shuffleOrder: ShuffleState, @JvmField val windowIndex: Int, @JvmField val positionUs: Long)
