package me.obratix.obratix.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import discover.ui.DiscoverDispatcher
import gn.i_2
import data.model.a_2
import data.model.b_2
import app.integration.TaggedHolder
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Video
import app.recentlyplayed.RecentlyPlayedRepository

class RecommendationWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val videoRepo = TaggedHolder(context, 9)
    private val localCache = RecentlyPlayedRepository(context)
    private val database = FirebaseDatabase.getInstance()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()


    /**
     * Does no work on the IO dispatcher and always reports success, so the other members are never
     * reached from here.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Result.success()
    }


    fun fetchVideos(worker: RecommendationWorker, newId: String): ArrayList<Video> {
        val relatedVideos: List<b_2> =
            gn.h.e(im.h.a, System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/watch?v=$newId").x
        val videos = ArrayList<Video>()
        for (item in relatedVideos) {
            // Items that are not i_2 are dropped, so the result can be shorter than the related
            // list, or empty.
            val video: Video? = if (item !is i_2) {
                null
            } else {
                val url = item.c.substringAfter("v=").substringBefore("&").substringBefore("#")
                val title = item.t
                val viewCount = System.currentTimeMillis()
                // Falls back to "" when there is no first author, it is not an a_2, or its a is
                // null.
                val uploaderName = when(val author = item.e.firstOrNull()){
                    is a_2 -> author.a ?: ""
                    else -> ""
                }

                val channelUrl = ""
                val duration = item.d
                val previewUrl = item.c
                Video(
                    url, title, size = viewCount,
                    view = uploaderName, channelUrl = channelUrl,
                    duration = duration, preview = previewUrl
                )
            }
            if (video != null) {
                videos.add(video)
            }
        }
        return videos

    }
    suspend fun queryPlaylists(
        genre: String,
        limit: Int,
        startAt: String? = null
    ): Any? = suspendCoroutine { continuation ->
        (if (startAt == null)
            database.reference.child(genre).limitToLast(limit)
        else
            database.reference.child(genre).orderByChild(startAt).limitToLast(limit)).addListenerForSingleValueEvent(DiscoverDispatcher(continuation,20))
    }

}
