/*
 * Wraps one of two suspend bodies as a two-argument function, so it can be passed where a
 * CoroutineScope block is expected. The scope argument is ignored, and a, b and c are cast
 * according to kind. invoke starts the body on the caller's continuation and returns either its
 * result or the suspension marker.
 */
package app.coroutines

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import app.playback2.MediaSessionInitializer
import app.playback2.PlaybackManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * Suspend bodies launched as `suspend CoroutineScope.() -> Unit` blocks; kind picks the body.
 * 8: Android Auto's browse answer for parent id a (AutoMusicService.loadChildren).
 * 15: the in-app player's media session: metadata of video b (thumbnail loaded off the main
 * thread), then session, audio focus and notification on the main thread (MediaSessionInitializer).
 */
class MediaBrowseCoroutine(
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    private val kind: Int,
) : Function2<Any?, Continuation<Any?>, Any?> {

    @Suppress("UNCHECKED_CAST")
    private val body: suspend () -> Any? = {
        when (kind) {
            // Here a is the parent id and b the browse result, and the body just awaits
            // loadChildren.
            8 -> (c as AutoMusicService).loadChildren(
                a as String, b as MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>)
            else -> {
                // Any kind other than 8 takes this branch, reading a as the context, b as the
                // video and c as the player fragment.
                val context = a as Context
                val video = b as Video
                val metadata = PlaybackManager.buildMetadata(context, video, 0L)
                // withContext returns only after MediaSessionInitializer finishes on the main
                // thread, so the coroutine ends after the session is set up.
                withContext(Dispatchers.Main,
                    MediaSessionInitializer(context, video, metadata, c as YoutubePlayerFragment, null)
                        as suspend CoroutineScope.() -> Unit)
            }
        }
    }

    override fun invoke(scope: Any?, continuation: Continuation<Any?>): Any? =
        body.startCoroutineUninterceptedOrReturn(continuation)
}
