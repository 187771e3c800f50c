/*
 * A BroadcastReceiver tied to MainActivity whose which value decides the action it reacts to: 0
 * handles the exit action and any other value handles the show action. Each path first sets the
 * orientation and status-bar appearance and then moves the NavController, so the activity's
 * navController must be ready before any broadcast arrives.
 */
package app.main.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.navigation.NavDestination
import me.obratix.obratix.R
import me.obratix.obratix.ui.main.MainActivity

// Switches MainActivity into and out of the fullscreen fragment on broadcast.
class FullscreenReceiver(private val mainActivity: MainActivity, private val which: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (which == 0) {
            if (intent?.action == "FROM_SERVICE_BROADCAST_INTENT") {
                mainActivity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                MainActivity.setStatusBarAppearance(mainActivity, isFullScreen = false)
                val currentDestination: NavDestination? =
                    mainActivity.navController.currentBackStackEntry
                        ?.destination
                // Pops only when the fullscreen fragment is on top, so a stray exit broadcast
                // cannot pop some other screen. Otherwise it only logs a warning.
                if (currentDestination?.id == R.id.fullScreenFragment) {
                    mainActivity.navController.popBackStack()
                } else {
                    Log.w(
                        "MainActivity",
                        "Exit fullscreen broadcast received, but not in FullScreenFragment according to NavController.",
                    )
                }
            }
        } else {
            if (intent?.action == "me.obratix.obratix.SHOW_FULLSCREEN_FRAGMENT") {
                mainActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                MainActivity.setStatusBarAppearance(mainActivity, isFullScreen = true)
                // Pushes the fullscreen fragment with no arguments and default options, on top of
                // whatever destination is current.
                mainActivity.navController.navigate(
                    R.id.fullScreenFragment,
                    null,
                    null,
                )
            }
        }
    }
}
