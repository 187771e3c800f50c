/*
 * Runs on the bridge thread: the duration field is written there, and only the UI update is posted
 * to the main thread.
 */
package callbacks

import app.floating.player.PlayerOneProgressUpdater
import app.floating.player.SpeedCallback
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * Kind 12: receives the video's duration (seconds) from PlayerOneService's page on the bridge
 * thread, keeps it in milliseconds and shows it, with the seek bar's maximum, on the main thread.
 */
class RecentlyPlayedCallbackRunner(val service: PlayerOneService, val kind: Int) : SpeedCallback {
    override fun onSpeedChanged(speed: Double) {
        // For example, 212.5 seconds becomes 212500 ms; toLong drops any fraction of a
        // millisecond.
        service.duration = (speed * 1000).toLong()
        service.uiHandler.post(PlayerOneProgressUpdater(service, speed, 1))
    }
}
