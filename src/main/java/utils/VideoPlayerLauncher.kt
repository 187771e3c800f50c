/*
 * Reads both flags from SETTINGS_PREF_KEY on every call, so a settings change takes effect at the
 * next launch. Both flags default to false, which chooses the floating player.
 */
package utils

import android.content.Context
import android.content.Intent
import app.floating.player.PlayerOneUtils
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerActivity

/**
 * Starts the player the settings choose for a list: the standalone in-app player when
 * "FORCE_YT_PLAYER" or "PLAYER_OPTION" is set, else the floating player.
 */
object VideoPlayerLauncher {
    fun startVideoPlayer(context: Context, position: Int, videos: List<Video>) {
        val prefs = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE)
        if (prefs.getBoolean("FORCE_YT_PLAYER", false) || prefs.getBoolean("PLAYER_OPTION", false)) {
            // The videos are copied into an ArrayList, which putExtra accepts where a plain List
            // is not.
            context.startActivity(Intent(context, YoutubePlayerActivity::class.java)
                .putExtra("videos_key", ArrayList(videos))
                .putExtra("play_position", position))
        } else {
            PlayerOneUtils.startFloatingPlayer(position, context, "", videos)
        }
    }
}
