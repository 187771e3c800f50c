/*
 * Wraps a suspending action, chosen by kind, as a no-argument suspend function. The target is cast
 * to the type that the kind expects, so a mismatched pair throws ClassCastException only when
 * invoked. Results vary by kind: Unit, a deferred's value, metadata lists, a map or decoded
 * output.
 */
package app.coroutines

import android.util.Log

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.collect.TrackListCollector
import app.decode.DecodeTask
import app.library.RecommendedTracksHolder
import app.music.ConnectionHolder
import app.settings.PreferencesReader
import app.tracks.RecommendedTracksObserver

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.models.Video
import me.obratix.obratix.workers.RecommendationWorker

class MusicRecommendationCoroutine (
    private val kind: Int,
    private val target: Any
): suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return when (kind) {
            0 -> {
                (target as PageSource).load()
                Unit
            }
            // Suspends until the deferred completes, then returns its value or rethrows its
            // failure.
            1 -> (target as Deferred<*>).await()
            2 -> {
                val s = target as RecommendedTracksObserver
                val receiver = s.tracksSource.loadRecommendedTracks()
                // collect returns only once the flow completes, and its Unit becomes the result.
                return  receiver.collect(TrackListCollector(s, 1))
            }
            3 -> {
                val s = target as AutoMusicService
                s.mediaPlayerAdapter.playMedia(s.currentParentId)
                return Unit
            }
            4 -> {
                val s = target as ConnectionHolder
                try {
                    val receiver = s.loadRecommendedTracks()
                    // Only the first emission is used, and collection stops after it.
                    val tracks = receiver.first()

                    // An empty first emission enqueues a background worker without waiting for it
                    // and then tries recently played videos. If history is empty too, control
                    // falls through and the empty track list maps to an empty result.
                    if (tracks.isEmpty()) {
                        // Queue up worker, but do not wait for it.
                        val workRequest = OneTimeWorkRequest.Builder(RecommendationWorker::class.java)
                            .addTag("RecommendationWorker")
                            .build()
                        WorkManager.getInstance(s.context).enqueue(workRequest)
                        // Return recently played to give songs to display.
                        val history = s.recentlyPlayed

                        val recent = history.loadVideos()

                        if (recent.isNotEmpty()) {
                            return recent.map { video -> s.toMetadata(video) }
                        }
                    }

                    tracks.size
                    return tracks.map { s.toMetadata(it) }
                } catch (e: Exception) {
                    Log.e("MusicSource", "loadRecommended: error, ${e.message}")
                    return emptyList<Video>()
                }
            }
            5 -> {
                val s = target as RecommendedTracksHolder
                val receiver = s.tracksSource.loadRecommendedTracks()
                return  receiver.collect(TrackListCollector(s, 3))
            }
            6 -> {
                val s = target as Flow<*>
                s.collect()
                return Unit
            }
            7 -> {
                val s = target as PreferencesReader
                val data = s.data
                val latest = data.firstOrNull()
                // firstOrNull waits only for the first value. If the flow ends without one, an
                // empty map is returned instead.
                return if (latest != null) latest else emptyMap<Any, Any>()
            }
            else -> {
                val s = target as DecodeTask
                return s.decode()
            }
        }
    }
}
