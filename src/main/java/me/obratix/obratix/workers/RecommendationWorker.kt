/*
 * Runs a background recommendation job as a coroutine worker, whose doWork hands the IO dispatcher
 * to an invoke extension. fetchVideos turns the related items of a video's watch page into Video
 * objects, with the base URL read from a system property that has a default. queryPlaylists
 * suspends until a single Firebase read of a path returns. That read is answered by a
 * DiscoverDispatcher with idx 20, whose catch-all branch resumes with the videos or throws the
 * database error.
 */
package me.obratix.obratix.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import discover.ui.DiscoverDispatcher
import app.integration.TaggedHolder
import app.search.YouTubeSearch
import app.stream.YoutubeExtractor
import app.stream.YoutubeVideoItem
import coroutine.state.invoke
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Video
import app.recentlyplayed.RecentlyPlayedRepository

class RecommendationWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    val videoRepo = TaggedHolder(context, 9)
    val localCache = RecentlyPlayedRepository(context)
    private val database = FirebaseDatabase.getInstance()
    val auth: FirebaseAuth = FirebaseAuth.getInstance()


    /** Runs the recommendation pass (coroutine/state/RecommendationCoroutine.kt) on the IO dispatcher. */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        this@RecommendationWorker.invoke()
    }


    /**
     * Each result keeps only the video id from the item URL. The title, uploader and full URL fill
     * the remaining fields.
     */
    fun fetchVideos(worker: RecommendationWorker, newId: String): ArrayList<Video> {
        val relatedVideos: Iterable<*> =
            YoutubeExtractor.getInfo(YouTubeSearch.extractor, System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/watch?v=$newId").relatedItems
        val videos = ArrayList<Video>()
        for (item in relatedVideos) {
            // Items that are not videos are dropped, so the result can be shorter than the related
            // list, or empty.
            val video: Video? = if (item !is YoutubeVideoItem) {
                null
            } else {
                // "…watch?v=abc&t=5#x" gives "abc". A URL without "v=" keeps the whole string, cut
                // only at "&" and "#".
                val url = item.url.substringAfter("v=").substringBefore("&").substringBefore("#")
                val title = item.name
                // The position field gets the current wall-clock time in milliseconds, not a value
                // from the item.
                val viewCount = System.currentTimeMillis()
                // Falls back to "" when there is no uploader name.
                val uploaderName = item.uploaderName ?: ""

                val channelUrl = ""
                val previewUrl = item.url
                Video(
                    url, track = title, position = viewCount,
                    artist = uploaderName, album = channelUrl,
                    trackUri = previewUrl
                )
            }
            if (video != null) {
                videos.add(video)
            }
        }
        return videos

    }
    /**
     * Without orderBy it takes the last limit children in key order, and with orderBy the last
     * limit after sorting by that child. A limit of 10 gives at most 10 videos. The single-value
     * listener resumes the continuation once.
     */
    suspend fun queryPlaylists(
        path: String,
        limit: Int,
        orderBy: String? = null
    ): List<Video> = suspendCoroutine { continuation ->
        (if (orderBy == null)
            database.reference.child(path).limitToLast(limit)
        else
            database.reference.child(path).orderByChild(orderBy).limitToLast(limit)).addListenerForSingleValueEvent(DiscoverDispatcher(continuation,20))
    }

}
