/*
 * A self-rescheduling poll on the service's delayHandler that keeps going until something removes
 * it from that handler.
 */
package tasks

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * Kind 24: while PlayerOneService plays, asks its page for the current time once a second (the
 * answer comes back through the Android bridge's notifyCurrentTime). Each run drops any other
 * pending copy first, so a repeated post keeps one loop.
 */
class ServiceRunnable(val service: PlayerOneService, val kind: Int) : Runnable {
    override fun run() {
        service.delayHandler.removeCallbacks(this)
        service.mPlayer.getCurrentTime()
        // Reposts itself, so every run schedules the next one a second later.
        service.delayHandler.postDelayed(this, 1000L)
    }
}
