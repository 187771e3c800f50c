/*
 * Lets the user drag the floating window and drop it on a close zone. On down it records where the
 * window and the finger started. On move it adds the close zone window once per gesture, moves the
 * floating window by the finger's travel and highlights the icon while the bubble is over it. On
 * up or cancel it tests the drop position and posts hide actions carrying that result. It relies
 * on service state it shares with PlayerTwoDelayedAction: closeZoneShown, closeZoneView and
 * windowManager.
 */
package app.floating.playertwo

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import me.obratix.obratix.R
import me.obratix.obratix.ui.floatingPlayer.playerTwo.PlayerTwoService

class CloseZoneDragListener(
    val service: PlayerTwoService,
    val floatingParams: WindowManager.LayoutParams,
    val closeZoneParams: WindowManager.LayoutParams
) : View.OnTouchListener {

    /**
     * The new position is the start plus the raw finger travel. Example: window at x=100, finger
     * down at rawX=300 and now at 350 gives x=150.
     */
    var startX = 0
    var startY = 0
    var startRawX = 0f
    var startRawY = 0f
    var screenHeight = 0
    /**
     * This per-gesture flag makes the show attempt run once per drag. service.closeZoneShown
     * separately records whether the zone window is attached, so a zone still on screen is never
     * added twice.
     */
    var closeZoneShown = false

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (screenHeight == 0) {
            screenHeight = service.resources.displayMetrics.heightPixels
        }

        val floatingParams = floatingParams
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = floatingParams.x
                startY = floatingParams.y
                // event?.action matched a real action, so event is non-null here.
                startRawX = event!!.rawX
                startRawY = event.rawY
                closeZoneShown = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!closeZoneShown) {
                    if (!service.closeZoneShown) {
                        val closeZoneView = service.closeZoneView
                        if (closeZoneView != null) {
                            try {
                                // If adding fails, the error is logged and the service flag stays
                                // false. The local flag is still set, so there is no retry during
                                // this drag.
                                service.windowManager.addView(closeZoneView, this.closeZoneParams)
                                service.closeZoneView?.post(CloseZoneShowAction(service, 0))
                                service.closeZoneShown = true
                            } catch (e: Exception) {
                                Log.e("PlayerTwoService", "showCloseZone: Exception adding closeZoneView", e)
                            }
                        }
                    }
                    closeZoneShown = true
                }

                val newX = startX + (event!!.rawX - startRawX).toInt()
                val newY = startY + (event.rawY - startRawY).toInt()
                floatingParams.x = newX
                floatingParams.y = newY
                service.windowManager.updateViewLayout(service.floatingView, floatingParams)

                // Check if the floating view is over the close zone icon (including a larger touchable area)
                val closeZoneView = service.closeZoneView
                val icon = closeZoneView?.findViewById<View>(R.id.close_zone_icon)
                val iconLoc = IntArray(2)
                icon?.getLocationOnScreen(iconLoc)
                // With no close zone view or icon, the location stays 0,0 and the size 0, so the
                // target becomes -80..80 on both axes.
                val iconLeft = iconLoc[0]
                val iconTop = iconLoc[1]
                val iconRight = iconLeft + (icon?.width ?: 0)
                val iconBottom = iconTop + (icon?.height ?: 0)
                // The icon rectangle is widened by 80 px on each side. Example: an icon at
                // 500,1800 of size 100 gives x 420..680 and y 1720..1980.
                val buffer = 80
                val touchLeft = iconLeft - buffer
                val touchTop = iconTop - buffer
                val touchRight = iconRight + buffer
                val touchBottom = iconBottom + buffer

                val bubbleLoc = IntArray(2)
                service.floatingView.getLocationOnScreen(bubbleLoc)
                val bubbleCenterX = bubbleLoc[0] + service.floatingView.width / 2
                val bubbleCenterY = bubbleLoc[1] + service.floatingView.height / 2
                // While moving, the bubble's center is tested. On release, its bottom edge is
                // tested instead, so the highlight and the drop result can differ.
                val inCloseZone = bubbleCenterX in touchLeft..touchRight && bubbleCenterY in touchTop..touchBottom

                // Highlight the close icon while the bubble is over it
                service.closeZoneView?.findViewById<View>(R.id.close_zone_icon)?.alpha = if (inCloseZone) 1.0f else 0.7f
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val closeZoneView = service.closeZoneView
                val icon = closeZoneView?.findViewById<View>(R.id.close_zone_icon)
                val iconLoc = IntArray(2)
                icon?.getLocationOnScreen(iconLoc)
                val iconLeft = iconLoc[0]
                val iconTop = iconLoc[1]
                val iconRight = iconLeft + (icon?.width ?: 0)
                val iconBottom = iconTop + (icon?.height ?: 0)
                val buffer = 80
                val touchLeft = iconLeft - buffer
                val touchTop = iconTop - buffer
                val touchRight = iconRight + buffer
                val touchBottom = iconBottom + buffer

                val bubbleLoc = IntArray(2)
                service.floatingView.getLocationOnScreen(bubbleLoc)
                val bubbleCenterX = bubbleLoc[0] + service.floatingView.width / 2
                val bubbleBottomY = bubbleLoc[1] + service.floatingView.height
                val inCloseZone = bubbleCenterX in touchLeft..touchRight && bubbleBottomY in touchTop..touchBottom

                // Two hide paths are posted. Mode 0 slides the zone down and then removes it, and
                // mode 1 removes it after 400 ms. Whichever runs first clears
                // service.closeZoneShown, so the other does nothing. A release inside the zone is
                // passed as stopOnHide, which stops the service.
                if (service.closeZoneShown) {
                    service.closeZoneView?.let { view ->
                        try {
                            view.post(PlayerTwoDelayedAction(0, service, inCloseZone))
                        } catch (e: Exception) {
                            Log.e("PlayerTwoService", "hideCloseZone: Exception starting animation or removing view", e)
                        }
                        service.closeZoneView?.postDelayed(PlayerTwoDelayedAction(1, service, inCloseZone), 400)
                    }
                }
                // Resets the per-gesture flag so the next drag shows the zone again.
                closeZoneShown = false
                return true
            }
            else -> return false
        }
    }
}
