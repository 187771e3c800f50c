package app.floating.player

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * mode 0 shows the playback position; any other mode sets the duration and the bar's maximum.
 * value is in seconds.
 */
class PlayerOneProgressUpdater(val service: PlayerOneService, val value: Double, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                service.floatingViewManager?.getBinding()?.progressBar?.progress = value.toInt()
                // Seconds become mm:ss, e.g. 125.7 gives "02:05". Minutes are not capped, so 6000
                // s shows "100:00".
                service.floatingViewManager?.getBinding()?.currentTimeText?.text = String.format("%02d:%02d", (value / 60).toInt(), (value % 60).toInt())
            }
            else -> {
                service.floatingViewManager?.getBinding()?.progressBar?.max = value.toInt()
                service.floatingViewManager?.getBinding()?.durationText?.text = String.format("%02d:%02d", (value / 60).toInt(), (value % 60).toInt())
            }
        }
    }
}
