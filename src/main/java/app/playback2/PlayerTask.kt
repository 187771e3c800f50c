/*
 * Each run sets the fragment's activity back to sensor orientation, whatever the kind. Once the
 * fragment has no activity, the safe call makes it do nothing.
 */
package app.playback2

import android.content.pm.ActivityInfo
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * Work posted for the in-app player; kind 6 runs after fullscreen was left in portrait and hands the
 * orientation back to the sensor, which the exit had forced to portrait.
 */
class PlayerTask(private val fragment: YoutubePlayerFragment, private val kind: Int) : Runnable {
    override fun run() {
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
