package app.playback

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * Media session callback shared by the players; kind picks the target: 2 is the floating
 * PlayerOneService, 0 the Android Auto AutoMusicService. Kind 1 (the in-app YoutubePlayerFragment)
 * is handled by its own area.
 */
class MediaSessionCallback(val target: Any, val kind: Int) : MediaSessionCompat.Callback() {
    override fun onPlay() {
        if (kind == 2) (target as PlayerOneService).play()
        if (kind == 0) (target as AutoMusicService).resumePlayback()
    }

    override fun onPause() {
        if (kind == 2) (target as PlayerOneService).pause()
        if (kind == 0) (target as AutoMusicService).pausePlayback()
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        if (kind == 0 && mediaId != null) (target as AutoMusicService).playFromMediaId(mediaId)
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        if (kind == 0) (target as AutoMusicService).playFromSearch(query ?: "")
    }

    override fun onSkipToNext() {
        if (kind == 2) (target as PlayerOneService).playNext()
    }

    override fun onSkipToPrevious() {
        if (kind == 2) with(target as PlayerOneService) {
            // Like the overlay's previous button, it never wraps from the first video.
            if (currentIndex > 0) {
                currentIndex--
                playCurrentVideo()
            }
        }
    }

    override fun onSeekTo(pos: Long) {
        if (kind == 2) with(target as PlayerOneService) {
            position = pos
            mPlayer.seekTo(pos / 1000f)
            updatePlaybackState()
        }
    }

    override fun onStop() {
        if (kind == 2) (target as PlayerOneService).shutdown()
        if (kind == 0) (target as AutoMusicService).pausePlayback()
    }
}
