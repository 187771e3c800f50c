/*
 * Swaps the YouTube player between its normal layout and a fullscreen container, driven by the
 * player library's fullscreen callbacks. onEnterFullscreen requests landscape and hides the tabs,
 * pager, bottom navigation, app bar and system bars. It zeroes the nav host's bottom margin and
 * inserts the player's fullscreen view into playerContainer. onExitFullscreen reads that same
 * playerContainer, removes the view and restores the hidden UI, so the two calls are expected to
 * alternate with enter first. The fragment's isLandscapeAtStart decides whether exit asks for
 * portrait or leaves the orientation request as it is.
 */
package app.playback2

import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import me.obratix.obratix.R
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * onEnterFullscreen enters fullscreen and sets isOrientationLocked; onExitFullscreen leaves it and
 * clears the flag.
 */
class FullscreenToggleCallback(
    private val fragment: YoutubePlayerFragment,
    private val view: View
) : FullscreenListener {
    // Leaves fullscreen and restores the regular layout.
    override fun onExitFullscreen() {
        // isOrientationLocked is cleared before any layout work, so the flag is already false
        // while the views below are being restored.
        fragment.apply {
            isOrientationLocked = false
            val container = playerContainer
            if (container != null) {
                container.visibility = View.GONE
                // With an empty container, such as on a repeated exit, this guard skips the
                // removal instead of throwing.
                if (container.childCount > 0) {
                    // Removes index 0, the slot that onEnterFullscreen inserts the player view into.
                    container.removeViewAt(0)
                }
            }
            
            val startLandscape = isLandscapeAtStart
            // Comparing with true sends a null isLandscapeAtStart down the portrait branch, the
            // same as false. This branch leaves requestedOrientation at the landscape value set by
            // onEnterFullscreen.
            if (true == startLandscape) {
                binding.youtubePlayerTabLayout.visibility = View.VISIBLE
                binding.youtubePlayerViewPager.visibility = View.VISIBLE
                activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
                activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.VISIBLE
                
                activity?.findViewById<View>(R.id.nav_host_fragment_content_main)?.let { navHost ->
                    val params = navHost.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null) {
                        // 64 dp in pixels, e.g. 168 px at density 2.625. onEnterFullscreen sets this margin to 0
                        // while fullscreen.
                        params.bottomMargin = (64 * resources.displayMetrics.density).toInt()
                    }
                    navHost.layoutParams = params
                }
                
                val playerLayout = binding.youtubePlayerView
                val params = playerLayout.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                playerLayout.layoutParams = params
                
                // The system bars hidden by onEnterFullscreen are not shown directly here; that is
                // left to applySystemBarsForOrientation.
                applySystemBarsForOrientation()
            } else {
                // Runs the same restore steps as the landscape branch, but first asks the activity
                // for sensor portrait.
                isUserFullscreen = true
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                binding.youtubePlayerTabLayout.visibility = View.VISIBLE
                binding.youtubePlayerViewPager.visibility = View.VISIBLE
                activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.VISIBLE
                activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.VISIBLE
                
                activity?.findViewById<View>(R.id.nav_host_fragment_content_main)?.let { navHost ->
                    val params = navHost.layoutParams as? ViewGroup.MarginLayoutParams
                    if (params != null) {
                        params.bottomMargin = (64 * resources.displayMetrics.density).toInt()
                    }
                    navHost.layoutParams = params
                }
                
                val playerLayout = binding.youtubePlayerView
                val params = playerLayout.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                playerLayout.layoutParams = params
                
                applySystemBarsForOrientation()
                
                // PlayerTask with mode 6 runs on the root view 500 ms later, after the orientation
                // request and layout changes above have been issued.
                binding.root.postDelayed(PlayerTask(this, 6), 500L)
            }
        }
    }

    // Moves the player view into the fullscreen container and hides the surrounding UI.
    override fun onEnterFullscreen(view: View, target: () -> Unit) {
        fragment.apply {
            isOrientationLocked = true
            // The qualified view is the one passed to the constructor, which holds the fullscreen
            // container; the plain view parameter of this method is the player view being moved.
            playerContainer = this@FullscreenToggleCallback.view.findViewById<ConstraintLayout>(R.id.fullscreen_view_container)
            
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            
            binding.youtubePlayerTabLayout.visibility = View.GONE
            binding.youtubePlayerViewPager.visibility = View.GONE
            activity?.findViewById<View>(R.id.bottom_nav_view)?.visibility = View.GONE
            activity?.findViewById<View>(R.id.mainAppBarLayout)?.visibility = View.GONE
            
            activity?.findViewById<View>(R.id.nav_host_fragment_content_main)?.let { navHost ->
                val params = navHost.layoutParams as? ViewGroup.MarginLayoutParams
                if (params != null) {
                    params.bottomMargin = 0
                }
                navHost.layoutParams = params
            }
            
            activity?.window?.let { window ->
                val windowInsetsController = window.decorView
                val controller = when {
                    Build.VERSION.SDK_INT >= 35 -> WindowInsetsControllerCompat(window, windowInsetsController)
                    Build.VERSION.SDK_INT >= 30 -> WindowInsetsControllerCompat(window, windowInsetsController)
                    else -> WindowInsetsControllerCompat(window, windowInsetsController)
                }
                // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE lets a swipe from the screen edge show the
                // bars for a moment, after which they hide again.
                controller.hide(WindowInsetsCompat.Type.systemBars())
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
            
            val container = playerContainer
            if (container != null) {
                container.visibility = View.VISIBLE
                // -1 is MATCH_PARENT, so the player view fills the container in both directions.
                view.layoutParams = ConstraintLayout.LayoutParams(-1, -1)
                // Inserted at index 0, the slot that onExitFullscreen removes. The overlays are then brought to
                // the front so they draw above the player.
                container.addView(view, 0)
                
                binding.controlsOverlay.bringToFront()
                binding.bottomControls.bringToFront()
                binding.centerControls.bringToFront()
                // The status overlay stays hidden while fullscreen; it is not made visible again
                // by onExitFullscreen.
                binding.statusOverlay.visibility = View.GONE
                
            }
        }
    }
}
