/*
 * Converts the page's reported time to milliseconds on the service and posts the progress update
 * to the service's UI handler.
 */
package listeners

import app.floating.player.PlayerOneProgressUpdater
import app.floating.player.SpeedCallback
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * Receives the page's current time (seconds) on the bridge thread: keeps it on the service in
 * milliseconds and shows it on the main thread.
 */
class PlayerTimeListener(val service: PlayerOneService) : SpeedCallback {
    override fun onSpeedChanged(speed: Double) {
        // 12.5 seconds becomes 12500, and fractions of a millisecond are truncated.
        service.position = (speed * 1000).toLong()
        service.uiHandler.post(PlayerOneProgressUpdater(service, speed, 0))
    }
}
