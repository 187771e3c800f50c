/*
 * Links the floating player's seek bar to playback. While the user drags, the time label updates;
 * on release the player seeks and the media session receives a new state. Progress is treated as
 * whole seconds throughout.
 */
package app.floating.player

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.SeekBar

class PlayerSeekBarListener(
    val owner: FloatingViewManager
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // For example, progress 125 gives 2 minutes and 5 seconds, shown as 02:05; progress
            // changes made by code are ignored.
            val minutes = progress / 60
            val seconds = progress % 60
            // titleText holds tv_current_time.
            owner.binding.titleText.text = String.format("%02d:%02d", minutes, seconds)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {
        if (bar != null) {
            with(owner.service) {
                val seconds = bar.progress.toFloat()
                mPlayer.seekTo(seconds)
                // position is kept in milliseconds for the media session, so 125 s becomes 125000.
                position = (seconds * 1000).toLong()
                // A player playbackState of 1 is reported as playing; any other value is reported
                // as paused.
                val stateCode = if (mPlayer.playbackState == 1) {
                    PlaybackStateCompat.STATE_PLAYING
                } else PlaybackStateCompat.STATE_PAUSED
                playbackState = PlaybackStateCompat.Builder().setActions(
                    PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SEEK_TO,
                ).setState(
                    stateCode,
                    position,
                    1.0f,
                    SystemClock.elapsedRealtime(),
                ).build()
                // With no mediaSession, the new state is still built and stored in playbackState
                // but not published.
                mediaSession?.setPlaybackState(playbackState)
            }
        }
    }

}
