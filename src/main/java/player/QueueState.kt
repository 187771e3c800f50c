/*
 * Reads the player's navigation arguments from a Bundle into a queue and a position. currentVideo
 * picks the video at that position when both are usable.
 */
package player

import android.os.Bundle
import androidx.navigation.NavArgs
import me.obratix.obratix.models.Video

/**
 * The in-app player's navigation arguments: the position to play ("play_position") and, when the
 * caller passes them, the videos ("videos"). Without videos the player takes the list of the
 * PlaybackViewModel.
 */
class QueueState(val videos: Array<Video>?, val index: Int) : NavArgs {
    /**
     * Null when there are no videos or the index is out of range, e.g. index 2 of two videos.
     */
    val currentVideo: Video? get() = videos?.getOrNull(index)

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun fromBundle(bundle: Bundle): QueueState {
            // Without Video's class loader, the bundle couldn't rebuild the parcelled videos.
            bundle.classLoader = Video::class.java.classLoader
            // getParcelableArray returns a Parcelable array, which can't be cast to Array<Video>
            // as a whole, so each item is cast and a new array built.
            val videos = bundle.getParcelableArray("videos")?.map { it as Video }?.toTypedArray()
            // A missing position reads as 0.
            return QueueState(videos, bundle.getInt("play_position", 0))
        }
    }
}
