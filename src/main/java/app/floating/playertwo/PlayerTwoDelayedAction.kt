/*
 * Runs one delayed step, chosen by mode. Modes 0 to 2 hide PlayerTwoService's close zone: 0
 * animates it down and chains mode 2, 2 removes it when the animation ends, and 1 is a timed
 * fallback removal. Any other mode treats target as a ServiceHolder and passes the flag to its
 * player. target is cast without a check, so the wrong type throws ClassCastException.
 */
package app.floating.playertwo

import android.util.Log
import player.ServiceHolder
import me.obratix.obratix.ui.floatingPlayer.playerTwo.PlayerTwoService

class PlayerTwoDelayedAction(
    val mode: Int,
    val target: Any?,
    val stopOnHide: Boolean
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val service = target as PlayerTwoService
                // The height falls back to 200 when the view is null or not yet laid out (height
                // 0). The view slides down by that much over 300 ms.
                val height = service.closeZoneView?.height?.takeIf { it > 0 } ?: 200
                service.closeZoneView?.translationY
                service.closeZoneView?.y
                service.closeZoneView?.animate()
                    ?.translationY(height.toFloat())
                    ?.setDuration(300)
                    ?.withEndAction(
                        PlayerTwoDelayedAction(2, service, stopOnHide)
                    )
                    ?.start()
            }
            1 -> {
                val service = target as PlayerTwoService
                // Checking and clearing the flag first means only one of modes 1 and 2 removes the
                // view and stops the service.
                if (service.closeZoneShown) {
                    service.closeZoneShown = false
                    try {
                        service.windowManager.removeView(service.closeZoneView)
                    } catch (e: IllegalArgumentException) {
                        Log.w("PlayerTwoService", "hideCloseZone: closeZoneView already removed (fallback postDelayed)")
                    } catch (e: Exception) {
                        Log.e("PlayerTwoService", "hideCloseZone: Exception removing closeZoneView (fallback postDelayed)", e)
                    }
                    // stopOnHide is the drop result from the drag, so only a release over the
                    // close zone stops the service.
                    if (stopOnHide) {
                        service.stopSelf()
                    }
                }
            }
            2 -> {
                val service = target as PlayerTwoService
                service.closeZoneView?.translationY
                service.closeZoneView?.y
                if (service.closeZoneShown) {
                    service.closeZoneShown = false
                    try {
                        // Here the service is stopped before the view is removed. An exception
                        // from either is logged, and the flag is already cleared.
                        if (stopOnHide) {
                            service.stopSelf()
                        }
                        service.windowManager.removeView(service.closeZoneView)
                    } catch (e: Exception) {
                        Log.e("PlayerTwoService", "hideCloseZone: Exception removing closeZoneView (onAnimationEnd)", e)
                    }
                }
            }
            else -> {
                val serviceHolder: ServiceHolder = target as ServiceHolder
                val components: ServiceHolder.Components = serviceHolder.components
                val player: ServiceHolder.PlayerParts = components.player
                // Event 23 is sent only when the flag really changes, so repeated posts of the
                // same value send nothing.
                if (player.flag != stopOnHide) {
                    player.flag = stopOnHide
                    player.eventQueue.send(23, stopOnHide)
                }
            }
        }
    }
}
