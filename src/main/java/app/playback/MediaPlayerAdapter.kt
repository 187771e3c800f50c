package app.playback

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * The Android Auto service's player: an ExoPlayer made on first use, with audio focus requested
 * before playback. onPosition gets -1 whenever the player's state changes, so the session's
 * playback state follows the player.
 */
class MediaPlayerAdapter(val context: Context, val onPosition: (Long) -> Unit) {

    val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    var focusRequest: AudioFocusRequest? = null
    var player: ExoPlayer? = null
    var listener: Player.Listener? = null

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

    /** Plays the video mediaId (its YouTube watch page) from its start; a null or blank id plays nothing. */
    fun playMedia(mediaId: String?) {
        if (mediaId.isNullOrBlank()) return
        val uri = System.getProperty("obratix.youtube.url", "https://www.youtube.com") + "/watch?v=" + mediaId
        val request = focusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .build().also { focusRequest = it }
        audioManager.requestAudioFocus(request)
        val exo = ensurePlayer()
        exo.setMediaItem(MediaItem.Builder().setMediaId(mediaId).setUri(uri).build())
        exo.prepare()
        exo.play()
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

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }
}
