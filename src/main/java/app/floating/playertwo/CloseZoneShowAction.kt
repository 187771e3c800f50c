/*
 * Slides PlayerTwoService's close zone up from below when posted, and does nothing if the zone
 * view is gone.
 */
package app.floating.playertwo

import me.obratix.obratix.ui.floatingPlayer.playerTwo.PlayerTwoService

/**
 * kind 0 slides the just-added close zone up into view: it starts one view height below (200 px
 * before layout) and moves to 0 over 300 ms.
 */
class CloseZoneShowAction(val service: PlayerTwoService, val kind: Int) : Runnable {
    override fun run() {
        val view = service.closeZoneView ?: return
        // Before layout the height is 0, so 200 px is used as the starting offset instead.
        val height = view.height.takeIf { it > 0 } ?: 200
        view.translationY = height.toFloat()
        view.animate().translationY(0f).setDuration(300).start()
    }
}
