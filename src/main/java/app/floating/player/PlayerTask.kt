/*
 * Runnable whose action picks one of three service jobs. Action 0 records the current video for
 * the signed-in Firebase user through timeUpdater. Action 1 hides the floating controls and starts
 * playback when there are videos. Any other value switches the floating window to mode 2.
 */
package app.floating.player

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

class PlayerTask(val service: PlayerOneService, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // Skipped when the index equals the list size; currentUser may be null when no one
                // is signed in, and it is passed on as it is.
                if (service.currentIndex != service.videos.size) {
                    val video: Video =
                        service.videos.get(service.currentIndex)
                    service.timeUpdater.value
                        .add(FirebaseAuth.getInstance().currentUser, video)
                }
            }

            1 -> {
                val manager: FloatingViewManager? = service.floatingViewManagerOrNull()
                if (manager != null) {
                    manager.hideControls()
                    if (service.videos.isEmpty()) {
                        manager.binding.loadingBar.visibility = View.GONE
                    }
                }
                if (!service.videos.isEmpty()) {
                    service.playCurrentVideo()
                }
                // Posted whether or not any video was started.
                service.delayHandler.post(service.delayedStopRunnable)
            }

            else -> {
                val manager: FloatingViewManager? = service.floatingViewManagerOrNull()
                if (manager != null) {
                    // fullscreen mode
                    manager.setMode(2)
                }
            }
        }
    }
}
