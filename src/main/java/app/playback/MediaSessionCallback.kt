/*
 * Each command is routed by kind and casts target to that kind's class, so a target that does not
 * match its kind throws ClassCastException on the first command. A command that a kind does not
 * handle is ignored; for example, skipping does nothing for Auto, and only Auto handles play by id
 * or by search.
 */
package app.playback

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * Media session callback shared by the players; kind picks the target: 2 is the floating
 * PlayerOneService, 0 the Android Auto AutoMusicService, 1 the in-app YoutubePlayerFragment (through
 * what its own tap, next and previous buttons call; stop pauses it, as it does for Auto).
 */
class MediaSessionCallback(val target: Any, val kind: Int) : MediaSessionCompat.Callback() {
    override fun onPlay() {
        if (kind == 2) (target as PlayerOneService).play()
        if (kind == 0) (target as AutoMusicService).resumePlayback()
        if (kind == 1) (target as YoutubePlayerFragment).youTubePlayer?.play()
    }

    override fun onPause() {
        if (kind == 2) (target as PlayerOneService).pause()
        if (kind == 0) (target as AutoMusicService).pausePlayback()
        if (kind == 1) (target as YoutubePlayerFragment).youTubePlayer?.pause()
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        // A null id is dropped here rather than passed on.
        if (kind == 0 && mediaId != null) (target as AutoMusicService).playFromMediaId(mediaId)
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        // A null query becomes an empty string, so Auto still receives the search call.
        if (kind == 0) (target as AutoMusicService).playFromSearch(query ?: "")
    }

    override fun onSkipToNext() {
        if (kind == 2) (target as PlayerOneService).playNext()
        if (kind == 1) (target as YoutubePlayerFragment).playNext()
    }

    override fun onSkipToPrevious() {
        if (kind == 1) (target as YoutubePlayerFragment).playPrevious()
        if (kind == 2) with(target as PlayerOneService) {
            // Like the overlay's previous button, it never wraps from the first video.
            if (currentIndex > 0) {
                currentIndex--
                playCurrentVideo()
            }
        }
    }

    override fun onSeekTo(pos: Long) {
        // The session gives milliseconds and the YouTube players take seconds, so 90500 becomes
        // 90.5.
        if (kind == 1) (target as YoutubePlayerFragment).youTubePlayer?.seekTo(pos / 1000f)
        if (kind == 2) with(target as PlayerOneService) {
            // The service's own position is set first, so updatePlaybackState reports the new
            // place straight away.
            position = pos
            mPlayer.seekTo(pos / 1000f)
            updatePlaybackState()
        }
    }

    override fun onStop() {
        // For the floating player, stop ends the service instead of pausing it.
        if (kind == 2) (target as PlayerOneService).shutdown()
        if (kind == 0) (target as AutoMusicService).pausePlayback()
        if (kind == 1) (target as YoutubePlayerFragment).youTubePlayer?.pause()
    }
}
