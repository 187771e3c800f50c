/*
 * Pushes one time value, in seconds, into the floating player's controls. Mode 0 sets the seek bar
 * progress and the current-time label. Any other mode sets the seek bar maximum and the duration
 * label. If the view manager or its binding is null, the update is skipped.
 */
package app.floating.player

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

class PlayerOneProgressUpdater(val service: PlayerOneService, val value: Double, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The binding's fields follow its parameter order: seekBar is player_seekbar,
                // titleText tv_current_time and elapsedText tv_duration.
                service.floatingViewManagerOrNull()?.binding?.seekBar?.progress = value.toInt()
                // The label is minutes and seconds, each at least two digits, so 125.0 gives
                // "02:05" and 6000.0 gives "100:00".
                service.floatingViewManagerOrNull()?.binding?.titleText?.text = String.format("%02d:%02d", (value / 60).toInt(), (value % 60).toInt())
            }
            else -> {
                service.floatingViewManagerOrNull()?.binding?.seekBar?.max = value.toInt()
                service.floatingViewManagerOrNull()?.binding?.elapsedText?.text = String.format("%02d:%02d", (value / 60).toInt(), (value % 60).toInt())
            }
        }
    }
}
