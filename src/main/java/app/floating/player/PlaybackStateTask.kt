/*
 * Runnable whose type picks one of two jobs. Type 0 reads the playback state of the service's
 * mPlayer and, for each value from -1 to 3, writes PLAYING_STATE_KEY through the given editor. It
 * also adjusts the floating controls when a manager exists and starts or stops the service's
 * delayed runnables. Any other type applies a function to a StateHolder's value, stores the result
 * and posts a StateUpdate to the holder's handler.
 */
package app.floating.player

import android.content.SharedPreferences
import android.os.Handler
import android.view.View
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService
import playerstate.HandlerWrapper
import playerstate.StateHolder
import playerstate.StateUpdate
import java.util.function.Function

/**
 * Type 0 expects a PlayerOneService target and a SharedPreferences.Editor instance. Any other type
 * expects a StateHolder and a Function.
 */
class PlaybackStateTask(
    val type: Int, val target: Any?, instance: Any?
) : Runnable {
    /**
     * Holds the second constructor argument, which is cast during run to an editor for type 0 or
     * to a Function otherwise; a wrong type throws ClassCastException.
     */
    val taskInstance: Any?

    init {
        taskInstance = instance
    }

    override fun run() {
        when (type) {
            0 -> {
                // A null target fails at t!!, and a null editor fails at the first tt!! in
                // whichever branch runs.
                val t = target as PlayerOneService?
                val tt = taskInstance as SharedPreferences.Editor?
                val html = t!!.mPlayer
                // These runnables and handlers are read once here and used only by the branches
                // for states 1 and 2.
                val r: Runnable =
                    t.delayedStopRunnable
                val h: Handler = t.delayHandler
                val hh: Runnable =
                    t.hideRunnable
                val u: Handler = t.uiHandler
                // A state outside -1 to 3 matches no branch, so nothing is written and no view or
                // handler changes.
                when (html.getPlaybackState()) {
                    -1 -> {
                        tt!!.putBoolean("PLAYING_STATE_KEY", true)
                        tt!!.apply()
                        val manager: FloatingViewManager? = t.floatingViewManagerOrNull()
                        if (manager != null) {
                            manager.binding.loadingBar.visibility = View.GONE
                            manager.binding.likeButton.visibility = View.VISIBLE
                            manager.binding.repeatButton.visibility = View.GONE
                        }
                    }

                    // Writes true, shows the like button instead of repeat, then moves on to the
                    // next video and starts it.
                    0 -> {
                        tt!!.putBoolean("PLAYING_STATE_KEY", true)
                        tt!!.apply()
                        val manager: FloatingViewManager? = t.floatingViewManagerOrNull()
                        if (manager != null) {
                            manager.binding.likeButton.visibility = View.VISIBLE
                            manager.binding.repeatButton.visibility = View.GONE
                        }
                        // The index wraps to 0 past the end. With 3 videos and index 2, it becomes
                        // 3, which is >= 3, so it is reset to 0; with an empty list it also ends
                        // at 0 and playCurrentVideo is still called.
                        t.currentIndex = +1 + t.currentIndex
                        if (t.currentIndex >= t.videos.size) {
                            t.currentIndex = 0
                        }
                        t.playCurrentVideo()
                    }

                    // Restarts the manager's 3000 ms delayed task, posts the delayed-stop runnable
                    // at once, and re-arms hideRunnable for 15000 ms, removing it first so only
                    // one is pending from here.
                    1 -> {
                        tt!!.putBoolean("PLAYING_STATE_KEY", true)
                        tt.apply()
                        val manager: FloatingViewManager? = t.floatingViewManagerOrNull()
                        if (manager != null) {
                            manager.playing = true
                            manager.binding.loadingBar.visibility = View.GONE
                            manager.binding.likeButton.visibility = View.GONE
                            manager.binding.repeatButton.visibility = View.VISIBLE
                            manager.handler.removeCallbacks(manager.hideControlsTask)
                            manager.handler.postDelayed(
                                manager.hideControlsTask,
                                3000
                            )
                        }
                        h.post(r)
                        u.removeCallbacks(hh)
                        u.postDelayed(hh, 15000)
                    }

                    // The only branch that writes false. It shows the controls with no delay,
                    // which cancels their 3000 ms task, and removes any pending hideRunnable and
                    // delayed-stop posts.
                    2 -> {
                        tt!!.putBoolean("PLAYING_STATE_KEY", false)
                        tt!!.apply()
                        val manager: FloatingViewManager? = t.floatingViewManagerOrNull()
                        if (manager != null) {
                            manager.playing = false
                            manager.binding.likeButton.visibility = View.VISIBLE
                            manager.binding.repeatButton.visibility = View.GONE
                            manager.showControls(false)
                        }
                        u.removeCallbacks(hh)
                        h.removeCallbacks(r)
                    }

                    // Shows the loading bar and hides both the like and repeat buttons; no handler
                    // is touched in this branch.
                    3 -> {
                        val manager: FloatingViewManager? = t.floatingViewManagerOrNull()
                        if (manager != null) {
                            manager.binding.loadingBar.visibility = View.VISIBLE
                            manager.binding.likeButton.visibility = View.GONE
                            manager.binding.repeatButton.visibility = View.GONE
                        }
                        tt!!.putBoolean("PLAYING_STATE_KEY", true)
                        tt.apply()
                    }
                }
            }

            else -> {
                // A target that is not a StateHolder throws ClassCastException here.
                val state = target as StateHolder
                // state is replaced with the result before the update is built from it.
                @Suppress("UNCHECKED_CAST")
                val updated = (taskInstance as Function<Any?, Any?>).apply(state.state)
                state.state = updated
                val update = StateUpdate(state, updated, 1)
                val handlerWrapper: HandlerWrapper = state.handler
                // only post while the handler's thread is still running
                if (handlerWrapper.handler.looper.thread.isAlive) {
                    // If the handler's thread has ended, the holder still keeps the new value but
                    // no update is posted.
                    handlerWrapper.post(update)
                }
            }
        }
    }
}
