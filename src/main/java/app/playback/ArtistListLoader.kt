/*
 * Loads a media list from the service's music source and delivers it to a media browser result.
 * Because the class is a suspend function of a coroutine scope, an instance can be launched
 * directly as a coroutine body.
 */
package app.playback

import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import kotlinx.coroutines.CoroutineScope
import me.obratix.obratix.auto.AutoMusicService

class ArtistListLoader(
    val musicService: AutoMusicService,
    val callback: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val musicSource = musicService.musicSource
            // kind 0 loads the artists, any other kind loads the tracks
            val items = if (kind == 0) musicSource.loadArtists() else musicSource.loadTracks()
            callback.sendResult(ArrayList(items.map { it.mediaItem }))
        } catch (e: Exception) {
            // Any exception while loading is reported to the browser as a null result instead of
            // being rethrown.
            callback.sendResult(null)
        }
    }
}
