/*
 * Hand-built suspend lambda that imports a YouTube playlist by ID: it loads the playlist, copies
 * its title and description into shared Ref holders, and appends one Video per non-null item to
 * the caller's list. Results leave only through these mutable arguments, which the caller owns and
 * reads after the body has run, and the lambda itself returns Unit. invokeSuspend runs the whole
 * import in a single call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.userplaylists

import xd.HttpConfig
import app.search.OkHttpExecutor
import app.tint.Fetcher
import app.stream.YoutubeVideoItem
import extraction.Services
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import me.obratix.obratix.models.Video
import okhttp3.OkHttpClient

@Suppress("EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")
class ImportPlaylistCoroutine(
    private val playlistId: String,
    private val title: Ref.ObjectRef<String?>,
    private val description: Ref.ObjectRef<String?>,
    private val videos: ArrayList<Video>,
    private val thumbnail: Ref.ObjectRef<String?>,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?),
    Function2<Any?, Any?, Any?> {
    /**
     * Copies the captured arguments into a fresh instance bound to the new continuation; the value
     * argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ImportPlaylistCoroutine(
            playlistId,
            title,
            description,
            videos,
            thumbnail,
            completion,
        )

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        // p2 must be a Continuation, or the cast throws; the body's return value is discarded and
        // Unit returned.
        val coroutine = create(p1, p2 as Continuation<*>) as ImportPlaylistCoroutine
        coroutine.invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // An OkHttp-backed executor is installed on every run, before any request is made.
        HttpConfig.install(OkHttpExecutor(OkHttpClient.Builder()))
        val url = System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/playlist?list=" + playlistId
        val playlist = Fetcher().fetch(Services.youtube.playlistFromUrl(url))
        playlist.load()
        title.element = playlist.title()
        description.element = playlist.description()
        // Unchecked cast: items are taken to be YoutubeVideoItem, and this is only checked when
        // each one is used.
        val items = playlist.paginatedItems.items as List<YoutubeVideoItem?>
        for (item in items) {
            if (item != null) {
                val id = item.id
                // Keeps only the value of the "v" parameter from the item link
                val videoId = id.substringAfter("v=", id).substringBefore("&").substringBefore("#")
                // indexOf returns the first equal item, so skipped nulls leave gaps and duplicates
                // share a position. A null title throws.
                videos.add(
                    Video(
                        videoId,
                        "",
                        "",
                        items.indexOf(item).toLong(),
                        System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$videoId/mqdefault.jpg",
                        item.title!!,
                        id,
                    ),
                )
            }
        }
        // The first added video's thumbnail becomes the playlist thumbnail; with no videos the
        // holder keeps its earlier value.
        if (videos.isNotEmpty()) {
            thumbnail.element = videos[0].thumbnail
        }
        return Unit
    }
}
