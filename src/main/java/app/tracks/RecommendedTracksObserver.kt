/*
 * Pairs the connection that recommendations are read from with the callback that gets each list of
 * tracks.
 */
package app.tracks

import app.music.ConnectionHolder
import me.obratix.obratix.models.Video

/** Watches the stored recommendations of tracksSource (MusicRecommendationCoroutine kind 2). */
interface RecommendedTracksObserver {
    val tracksSource: ConnectionHolder
    fun onTracks(tracks: List<Video>)
}
