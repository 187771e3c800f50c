/*
 * Turns raw touches on the floating player into drags, taps and drag-to-close gestures, moving the
 * window by editing manager.layoutParams and passing them to WindowManager. ACTION_DOWN records
 * the start positions that MOVE and UP measure against, so events must arrive in that order. Once
 * a move passes 50 px, a close zone overlay is added at the bottom of the screen, guarded by
 * manager.shown, and the close icon brightens while the player's centre is over it. On release, a
 * tiny movement counts as a tap that toggles the controls or the mode. Dropping onto the zone
 * shuts the service down, and in mode 0 the final position is saved.
 */
package app.floating.player

import android.content.res.Configuration
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import me.obratix.obratix.R

class FloatingViewTouchListener(
    val manager: FloatingViewManager,
) : View.OnTouchListener {

    var screenHeight = 0
    /**
     * The window position and raw finger position are captured at ACTION_DOWN; every later event
     * in the gesture computes its offsets from them.
     */
    var startY = 0
    var startRawY = 0f
    var startRawX = 0f
    /**
     * True once this gesture has crossed the 50 px threshold; reset on DOWN and on every exit from
     * the UP/CANCEL branch.
     */
    var dragging = false
    var startX = 0

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val wm = manager.windowManager
        val ctx = manager.context
        if (screenHeight == 0) screenHeight = ctx.resources.displayMetrics.heightPixels
        val isLand = ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // In landscape only modes 0, 3 and 4 show the close zone while dragging
        val canMove = !isLand || (manager.mode == 0 || manager.mode == 4 || manager.mode == 3)

        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = manager.layoutParams.x
                startY = manager.layoutParams.y
                startRawX = event!!.rawX
                startRawY = event.rawY
                dragging = false
                true
            }

            MotionEvent.ACTION_MOVE -> {
                // Mode 2 ignores movement entirely: the window stays where it is and no close zone
                // appears.
                if (manager.mode == 2) {
                    return true
                }
                val dx = kotlin.math.abs(event!!.rawX - startRawX)
                val dy = kotlin.math.abs(event.rawY - startRawY)
                // The 50 px slop stops small jitters from counting as a drag. A 30 px move in each
                // axis still lets the window follow the finger below, but shows no close zone.
                if (!dragging && canMove && (dx > 50f || dy > 50f)) {
                    // A full-width overlay window 200 px tall; it is not focusable, so it never
                    // takes input focus.
                    val zoneParams = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        200,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                    zoneParams.gravity = Gravity.BOTTOM
                    zoneParams.y = 0
                    // shown prevents adding the overlay twice. A failed addView is only logged and
                    // leaves shown false, so a later gesture tries again.
                    if (!manager.shown) {
                        val overlay = manager.overlayView
                        if (overlay != null) {
                            try {
                                wm.addView(overlay, zoneParams)
                                // OverlayTask with code 0 is queued on the overlay's own message
                                // queue right after it is added.
                                manager.overlayView?.post(OverlayTask(manager, 0))
                                manager.shown = true
                            } catch (e: Exception) {
                                Log.e("FloatingViewManager", "Error showing close zone", e)
                            }
                        }
                    }
                    dragging = true
                }
                val params = manager.layoutParams
                // The new position is the start position plus the finger's displacement: with
                // start x at 100 and the finger moved from 300 to 420, x becomes 220.
                params.x = startX + (event.rawX - startRawX).toInt()
                params.y = startY + (event.rawY - startRawY).toInt()
                wm.updateViewLayout(manager.binding.root, manager.layoutParams)
                if (dragging) {
                    val closeIcon = manager.overlayView?.findViewById<View>(R.id.close_zone_icon)
                    if (closeIcon != null) {
                        val closeLoc = IntArray(2)
                        closeIcon.getLocationOnScreen(closeLoc)
                        // The hit box is the icon enlarged by 80 px on every side; an icon at
                        // (500, 1800) sized 100×100 gives x 420..680 and y 1720..1980.
                        val closeLeft = closeLoc[0] - 80
                        val closeTop = closeLoc[1] - 80
                        val closeRight = closeLoc[0] + closeIcon.width + 80
                        val closeBottom = closeLoc[1] + closeIcon.height + 80
                        val viewLoc = IntArray(2)
                        manager.binding.root.getLocationOnScreen(viewLoc)
                        // While dragging, the player's centre point is tested against that box to
                        // set the icon's alpha.
                        val viewX = viewLoc[0] + manager.binding.root.width / 2
                        val viewY = viewLoc[1] + manager.binding.root.height / 2
                        val isOver = viewX in closeLeft..closeRight &&
                            viewY in closeTop..closeBottom
                        manager.overlayView?.findViewById<View>(R.id.close_zone_icon)
                            ?.alpha = if (isOver) 1.0f else 0.7f
                    }
                }
                true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dragDistance = event!!.rawY - startRawY
                // Every release restarts the 3 s timer for hiding the controls.
                manager.handler.removeCallbacks(manager.hideControlsTask)
                manager.handler.postDelayed(manager.hideControlsTask, 3000L)
                val moveX = kotlin.math.abs(startRawX - event.rawX)
                val moveY = kotlin.math.abs(startRawY - event.rawY)
                // Less than 5 px of movement on both axes counts as a tap, well below the 50 px
                // drag threshold.
                if (moveX < 5f && moveY < 5f) {
                    v?.performClick()
                    // With the controls visible, a tap turns mode 1 into 0 and any other mode into
                    // 1; otherwise the tap only shows the controls.
                    if (manager.controlsVisible) {
                        manager.setMode(
                            if (manager.mode == 1) {
                                0
                            } else {
                                1
                            }
                        )
                    } else {
                        manager.showControls(manager.playing)
                    }
                    if (manager.shown) FloatingViewManager.postViewUpdate(manager)
                    dragging = false
                    // A tap returns here, before the close check and the position save below.
                    return true
                }
                if (manager.mode == 2) {
                    if (manager.shown) {
                        FloatingViewManager.postViewUpdate(manager)
                    }
                    dragging = false
                    return true
                }
                // A downward drag of more than 20 px while in mode 1 switches to mode 0.
                if (dragDistance > 20f && manager.mode == 1) {
                    manager.setMode(
                        if (manager.mode == 1) {
                            0
                        } else {
                            1
                        }
                    )
                }
                // The close check also runs when no drag started in this gesture, as long as the
                // overlay is marked shown.
                if (dragging || manager.shown) {
                    val closeIcon = manager.overlayView?.findViewById<View>(R.id.close_zone_icon)
                    var shouldClose = false
                    if (closeIcon != null) {
                        val closeLoc = IntArray(2)
                        closeIcon.getLocationOnScreen(closeLoc)
                        val closeLeft = closeLoc[0] - 80
                        val closeTop = closeLoc[1] - 80
                        val closeRight = closeLoc[0] + closeIcon.width + 80
                        val closeBottom = closeLoc[1] + closeIcon.height + 80
                        val viewLoc = IntArray(2)
                        manager.binding.root.getLocationOnScreen(viewLoc)
                        val viewX = viewLoc[0] + manager.binding.root.width / 2
                        // On release the player's bottom edge is tested rather than its centre, so
                        // the close decision uses a different point from the highlight shown
                        // during the move.
                        val viewY = viewLoc[1] + manager.binding.root.height
                        shouldClose = viewX in closeLeft..closeRight && viewY in closeTop..closeBottom
                    }
                    FloatingViewManager.postViewUpdate(manager)
                    if (shouldClose) {
                        // Shutdown is called only after postViewUpdate has been queued.
                        manager.service.shutdown()
                    }
                }
                // Only mode 0 stores its final position in savedX/savedY.
                if (manager.mode == 0) {
                    val lp = manager.layoutParams
                    manager.savedX = lp.x
                    manager.savedY = lp.y
                }
                dragging = false
                true
            }

            else -> false
        }
    }
}
