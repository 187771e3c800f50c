/*
 * Builds playback from a video id in stages. playMedia asks for audio focus and makes sure the
 * player exists. A coroutine on the main dispatcher then reads the page on the IO dispatcher and
 * hands the first audio stream to the player. focusRequest and player are made once and reused,
 * listener is the one added to that player, and loading holds the newest load. The controls at the
 * end act on whatever player exists and do nothing while it is null.
 */
package app.playback

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.util.Log
import androidx.lifecycle.n_2
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.search.YouTubeSearch
import app.stream.YoutubeExtractor
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Android Auto service's player: an ExoPlayer made on first use, with audio focus requested
 * before playback. onPosition gets -1 whenever the player's state changes, so the session's
 * playback state follows the player.
 */
class MediaPlayerAdapter(val context: Context, val onPosition: (Long) -> Unit) {

    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Built on the first play and reused, so every later focus request passes the same object.
     */
    var focusRequest: AudioFocusRequest? = null
    var player: ExoPlayer? = null
    var listener: Player.Listener? = null
    /**
     * Holds only the newest load; playMedia cancels it before starting another, so a slow earlier
     * read cannot replace a later choice.
     */
    var loading: Job? = null

    /**
     * Returns the existing player unchanged. Only when none exists does it build one, add the
     * listener and store both, so listeners never stack up on one player.
     */
    private fun ensurePlayer(): ExoPlayer = player ?: ExoPlayer.Builder(context).build().also { created ->
        val stateListener = object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                onPosition(-1L)
            }
        }
        created.addListener(stateListener)
        listener = stateListener
        player = created
    }

    /**
     * Plays the video mediaId from its start: its first audio stream, read from its YouTube watch
     * page off the main thread, goes into the player (n_2 kind 5 then starts it). A null or blank id
     * plays nothing; a page that can't be read is logged and stops the player.
     */
    fun playMedia(mediaId: String?) {
        if (mediaId.isNullOrBlank()) return
        // For id abc123 this is the base URL, taken from the system property when it is set or
        // from the default otherwise, followed by /watch?v=abc123.
        val page = System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/watch?v=" + mediaId
        val request = focusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .build().also { focusRequest = it }
        audioManager.requestAudioFocus(request)
        ensurePlayer()
        loading?.cancel()
        loading = CoroutineScope(Dispatchers.Main).launch {
            // The Ref lets the item built inside the try be read after the try block ends.
            val item = Ref.ObjectRef<MediaItem>()
            try {
                // first() throws when the page lists no audio streams, and the catch then handles
                // that like an unreadable page.
                val stream = withContext(Dispatchers.IO) { YoutubeExtractor.getInfo(YouTubeSearch.extractor, page).audioStreams.first() }
                item.element = MediaItem.Builder().setMediaId(mediaId).setUri(stream.url).setMimeType(stream.mimeType).build()
            } catch (e: Exception) {
                // A newer choice cancels this one. A failed read is logged and stops the track before
                // it, so nothing plays and the session's state leaves playing.
                if (e is CancellationException) return@launch
                Log.e("MediaPlayerAdapter", "No audio stream for $mediaId: ${e.message}")
                player?.stop()
                return@launch
            }
            // A player released meanwhile (the service destroyed) gets nothing.
            val exo = player ?: return@launch
            // setMediaItem replaces whatever was queued, so only this id's stream is prepared.
            exo.setMediaItem(item.element)
            exo.prepare()
            (n_2(this@MediaPlayerAdapter, item, null, 5) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    fun pause() {
        player?.pause()
    }

    fun resume() {
        player?.play()
    }

    fun stop() {
        player?.stop()
    }

    /**
     * position is in milliseconds, the unit ExoPlayer's seekTo takes.
     */
    fun seekTo(position: Long) {
        player?.seekTo(position)
    }
}
