/*
 * Passes each list emitted by a Flow, unchanged, to one of two receivers chosen by kind. It runs
 * on whatever context the collecting coroutine uses.
 */
package app.collect

import app.library.RecommendedTracksHolder
import app.tracks.RecommendedTracksObserver
import kotlinx.coroutines.flow.FlowCollector
import me.obratix.obratix.models.Video

/** Hands each emitted track list to its target: kind 1 a RecommendedTracksObserver, else a RecommendedTracksHolder. */
class TrackListCollector(private val target: Any, private val kind: Int) : FlowCollector<List<Video>> {
    override suspend fun emit(value: List<Video>) {
        // Any kind other than 1 is treated as a holder, so target must match kind or the cast
        // fails.
        if (kind == 1) (target as RecommendedTracksObserver).onTracks(value)
        else (target as RecommendedTracksHolder).onTracks(value)
    }
}
