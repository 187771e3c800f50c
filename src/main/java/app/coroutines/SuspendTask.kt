/*
 * Fetches YouTube related videos for one video id and shows them, packaged as a function that
 * starts a suspend body on the caller's continuation. Fetching and parsing run on the IO
 * dispatcher. The fragment's list, adapter and progress bar are only touched afterwards, back on
 * the caller's context.
 */
package app.coroutines

import android.view.View
import android.widget.ProgressBar
import app.playback2.RelatedVideosFragment
import app.search.YouTubeSearch
import app.stream.YoutubeExtractor
import app.stream.YoutubeVideoItem
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.obratix.obratix.models.Video

/**
 * Suspend bodies launched as `suspend CoroutineScope.() -> Unit` blocks; kind picks the body.
 * 21: the in-app player's related videos of video id b, read by the app's YouTube extractor off the
 * main thread and shown in fragment a.
 */
class SuspendTask(
    private val a: Any?,
    private val b: Any?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    private val kind: Int,
) : Function2<Any?, Continuation<Any?>, Any?> {

    private val body: suspend () -> Any? = {
        val fragment = a as RelatedVideosFragment
        val videoId = b as String
        val related = withContext(Dispatchers.IO) {
            // Any failure while fetching or parsing becomes an empty list, so nothing is added and
            // the progress bar is still hidden.
            runCatching {
                // A JVM system property can replace the base address, and the default is used when
                // it is unset.
                val url = System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/watch?v=$videoId"
                YoutubeExtractor.getInfo(YouTubeSearch.extractor, url).relatedItems.filterIsInstance<YoutubeVideoItem>().map {
                    // The id is the text after v=, up to any further parameter or fragment, so
                    // "watch?v=abc123&t=5" gives "abc123". An address without v= keeps the whole
                    // string.
                    val id = it.url.substringAfter("v=").substringBefore("&").substringBefore("#")
                    Video(id = id, artist = it.uploaderName ?: "", track = it.name,
                        thumbnail = System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$id/mqdefault.jpg")
                }
            }.getOrDefault(emptyList())
        }
        @Suppress("UNCHECKED_CAST")
        (fragment.relatedVideos as ArrayList<Video>).addAll(related)
        fragment.adapter?.notifyDataSetChanged()
        (fragment.binding?.secondView as ProgressBar?)?.visibility = View.GONE
    }

    override fun invoke(scope: Any?, continuation: Continuation<Any?>): Any? =
        body.startCoroutineUninterceptedOrReturn(continuation)
}
