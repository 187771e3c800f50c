/*
 * Gives the recommendation loader a source to read from and a place to deliver each new track
 * list.
 */
package app.library

import app.music.ConnectionHolder
import me.obratix.obratix.models.Video

/** Keeps the stored recommendations of tracksSource (MusicRecommendationCoroutine kind 5). */
interface RecommendedTracksHolder {
    val tracksSource: ConnectionHolder
    fun onTracks(tracks: List<Video>)
}
