/*
 * Builds and stores a fresh set of recommended tracks as an extension of the worker. A run is
 * skipped when recommendations already exist, the last save was under 30 minutes ago and no forced
 * refresh was asked for. Seeds come from local favorites for guests, or from remote favorites plus
 * recent history for signed-in users. Related videos for each seed are merged by id and scored,
 * and the top 50 are saved with a timestamp that drives the next skip check.
 */
package coroutine.state

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import app.search.OkHttpExecutor
import xd.HttpConfig
import dao.RecommendationDao
import entities.RecommendedTrack
import kotlinx.coroutines.flow.first
import me.obratix.obratix.models.Video
import me.obratix.obratix.workers.RecommendationWorker
import okhttp3.OkHttpClient

/** A related video with its score: 15 for each seed that returned it. */
class ScoredVideo(val video: Video) {
    /**
     * Starts at zero and rises by 15 each time a fetch returns this video, so a video returned by
     * three seeds scores 45.
     */
    var score = 0.0
}

suspend fun RecommendationWorker.invoke(): Result {
    val videoRepository = this.videoRepo

    return try {
      // Optimization: Skip if recent data exists (unless forced)
      val forceRefresh = inputData.getBoolean("force_refresh", false)
      val prefs = applicationContext.getSharedPreferences("recommendation_prefs", Context.MODE_PRIVATE)
      val lastRun = prefs.getLong("last_run_timestamp", 0)
      val now = System.currentTimeMillis()
      // Counts stored recommendations from the first emission of the DAO flow; if the cast fails,
      // the outer catch fails the work.
      val count = (videoRepository.first as RecommendationDao).getAll().first().size

      // 30 * 60 * 1000 is 1,800,000 ms; a run still goes ahead when lastRun is zero or the table
      // is empty.
      if (!forceRefresh && count > 0 && (now - lastRun) < 30 * 60 * 1000) {
        return Result.success()
      }

      HttpConfig.install(OkHttpExecutor(OkHttpClient.Builder()))
      val currentUser = auth.currentUser

      val seedTracks = ArrayList<Video>()
      val historyIds = LinkedHashSet<String>()

      if (currentUser == null) {
        // Guest Mode: Use Local Favorites
        val localFavs = localCache.loadVideos().filterNotNull()
        if (localFavs.isNotEmpty()) {
          val localIds = localFavs.map { it.id }
          historyIds.addAll(localIds)
          // Take random favs as seed
          seedTracks.addAll(localFavs.shuffled().take(10))
        }
      } else {
        // 1. Get Seed Tracks (Favorites + Recent History)
        val pool = ArrayList<Video>()
        val favs = queryPlaylists("user-music/${currentUser.uid}/user-favorites", 20, null)
        pool.addAll(favs)

        val recent = queryPlaylists("user-music/${currentUser.uid}/recently-played", 50, "position")
        val recentIds = recent.map { it.id }
        historyIds.addAll(recentIds)

        // Take a mix of recent and favorites
        val recents = if (recent.size > 20) recent.takeLast(20) else recent.toList()
        pool.addAll(recents)
        seedTracks.addAll(pool.shuffled().take(15))
      }

      // Returning here leaves the timestamp untouched, so the next run is not throttled.
      if (seedTracks.isEmpty()) return Result.success()

      // 2. Fetch Related Videos (Aggregation)
      val scoredCandidates = LinkedHashMap<String, ScoredVideo>()
      val randomSeeds = seedTracks.toList() // Use all available seeds

      for (seed in randomSeeds) {
        // A failed fetch for one seed is logged and skipped, so the other seeds still add
        // candidates.
        try {
          val results = fetchVideos(this, seed.id)

          for (video in results) {
            // Filter exclusion
            if (historyIds.contains(video.id)) continue

            // Candidates are merged by id; the first Video seen for an id is kept, and the map
            // keeps first-seen order.
            var existing = scoredCandidates[video.id]
            if (existing == null) {
              existing = ScoredVideo(video)
              scoredCandidates[video.id] = existing
            }
            // Boost score: simple weight for being a related result
            existing.score += 15.0
          }
        } catch (e: Exception) {
          Log.e("RecommendationWorker", "Error fetching related for ${seed.track}: ${e.message}")
        }
      }

      // 3. Rank & Save
      val sorted = scoredCandidates.values.sortedWith(
        compareByDescending<ScoredVideo> { it.score })

      // Take Top 50
      val topRecommendations = sorted.take(50).toMutableList()
      // The top 50 are picked by score before shuffling, so the order is random but the membership
      // is not; the stable sort favours earlier-seen videos when scores tie at the cutoff.
      topRecommendations.shuffle()

      val recommendations = ArrayList<RecommendedTrack>()
      for (item in topRecommendations) {
        val v = item.video
        recommendations.add(
          RecommendedTrack(
            id = v.id,
            track = v.track,
            artist = v.artist,
            thumbnail = v.thumbnail,
            trackUri = v.trackUri,
            score = item.score,
            createdAt = System.currentTimeMillis()
          )
        )
      }

      // Saving and stamping only on a non-empty list means a run that found nothing is retried
      // without the 30-minute wait.
      if (recommendations.isNotEmpty()) {
        videoRepository.saveRecommendations(recommendations, currentUser)
        // Update timestamp
        prefs.edit().putLong("last_run_timestamp", System.currentTimeMillis()).apply()
      }

      Result.success()
    } catch (e: Exception) {
        // Any exception, including from the DAO cast or the save, reports failure and leaves the
        // timestamp unchanged.
        Log.e("RecommendationWorker", "Work failed: ${e.message}")
        Result.failure()
    }
  }
