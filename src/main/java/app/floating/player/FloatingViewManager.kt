/*
 * Runs the player's overlay window: it holds the window manager, the window layout parameters and
 * the control binding, and moves the window between display modes. setMode does the main work. It
 * sets which controls show through setControlVisibility, sizes the web view, places the window,
 * records in shared preferences whether a small window is in use, and sends the new parameters to
 * the window manager. showControls re-applies the current mode and starts or cancels the delayed
 * task on the main-thread handler. binding and layoutParams must be assigned before any of these
 * methods run.
 */
package app.floating.player

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import app.ui.binding.PlayerControlsBinding
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService

/**
 * contextService supplies the context and window manager during init, while service is only kept
 * as a property.
 */
class FloatingViewManager(
    contextService: PlayerOneService,
    val service: PlayerOneService
) {
    /**
     * On API 31 and later, init replaces this with an overlay window context, and resources,
     * preferences and the window manager all come from it.
     */
    var context: Context
    /**
     * Read from context only after init has chosen that context, so on API 31 and later it belongs
     * to the overlay window context.
     */
    @JvmField
    val windowManager: WindowManager
    /**
     * Must be assigned before hideControls, showControls or setMode runs, or the lateinit access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: PlayerControlsBinding
    /**
     * setMode edits these window parameters in place and then passes them to updateViewLayout;
     * every mode branch rewrites the size, gravity and position.
     */
    lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * postViewUpdate posts to this view only when it is non-null and shown is true.
     */
    @JvmField
    var overlayView: View? = null
    /**
     * showControls sets this to true and hideControls sets it to false; nothing else here changes
     * it.
     */
    var controlsVisible = false
    var moving = false
    /**
     * The current display mode, starting at 1; setMode stores it first and showControls re-applies
     * it.
     */
    @JvmField
    var mode = 1
    /**
     * PlaybackStateTask sets this to true or false depending on the playback state it reads.
     */
    var playing = true
    /**
     * Handler on the main looper where hideControlsTask is delayed; callers remove the task before
     * posting it again.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance is reused so removeCallbacks can cancel it, which keeps at most one
     * delayed run pending from these posts.
     */
    val hideControlsTask = OverlayTask(this, 2)
    @JvmField
    var shown = false
    /**
     * -1 means no saved spot; mode 0 uses the saved coordinates only when neither savedX nor
     * savedY is -1.
     */
    var savedX = -1
    var savedY = -1
    /**
     * Used both as the shared preferences file name and as the boolean key inside it; it is true
     * after modes 0, 3 and 4 and false after modes 1 and 2.
     */
    val smallScreenKey = "IS_SMALL_SCREEN"
    var attached = false

    /**
     * On API 31 and later, a TYPE_APPLICATION_OVERLAY window context is built on the default
     * display, so the window manager is tied to that display and window type; older versions use
     * the service directly.
     */
    init {
        context = contextService
        if (Build.VERSION.SDK_INT >= 31) {
            val displayManager = contextService.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            context = contextService.createDisplayContext(display).createWindowContext(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null
            )
        }
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Converts with the context's display density and truncates toward zero. For example, at
     * density 2.75, 200 dp gives 550 px and 112 dp gives 308 px.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.getResources().displayMetrics
        ).toInt()
    }

    /**
     * Sets only the flag and the visibilities listed. The play, pause, next, expand and volume
     * buttons keep their state, no pending delayed task is cancelled and updateViewLayout is not
     * called.
     */
    fun hideControls() {
        controlsVisible = false
        binding.progressLayout.visibility = View.GONE
        binding.infoLayout.visibility = View.GONE
        binding.queueLayout.visibility = View.GONE
        binding.previousButton.visibility = View.GONE
        binding.closeButton.visibility = View.GONE
        binding.fullscreenButton.visibility = View.GONE
        binding.shuffleButton.visibility = View.GONE
        binding.videoLayout.visibility = View.GONE
        binding.controlsLayout.visibility = View.GONE
        binding.artistText.visibility = View.GONE
        binding.titleText.visibility = View.GONE
        binding.elapsedText.visibility = View.GONE
        binding.durationText.visibility = View.GONE
    }

    /**
     * Runs setMode again with the current mode, which restores the visibilities and also resizes
     * and moves the window. With startDelay true, the delayed task is rescheduled to 3000 ms after
     * this call; with false it is only cancelled.
     */
    fun showControls(startDelay: Boolean) {
        controlsVisible = true
        setMode(mode)
        if (startDelay) {
            // Removing before posting restarts the 3000 ms count on every call instead of stacking
            // runs.
            handler.removeCallbacks(hideControlsTask)
            handler.postDelayed(hideControlsTask, 3000)
        } else {
            handler.removeCallbacks(hideControlsTask)
        }
    }

    /** Shows the controls for the video just loaded, as showControls does. */
    fun updateControls(startDelay: Boolean) = showControls(startDelay)

    /**
     * Sets six views from the arguments, with closingVisibility driving both the previous and
     * close buttons. It then forces four layouts visible and picks the remaining buttons from the
     * mode field rather than an argument, so setMode must store the mode before calling it.
     */
    fun setControlVisibility(
        artistVisibility: Int,
        expandedVisibility: Int,
        closingVisibility: Int,
        playVisibility: Int,
        pauseVisibility: Int,
        volumeVisibility: Int
    ) {
        binding.artistText.visibility = artistVisibility
        binding.expandButton.visibility = expandedVisibility
        binding.previousButton.visibility = closingVisibility
        binding.closeButton.visibility = closingVisibility
        binding.playButton.visibility = playVisibility
        binding.pauseButton.visibility = pauseVisibility
        binding.volumeButton.visibility = volumeVisibility
        binding.videoLayout.visibility = View.VISIBLE
        binding.infoLayout.visibility = View.VISIBLE
        binding.queueLayout.visibility = View.VISIBLE
        binding.progressLayout.visibility = View.VISIBLE
        // the small window modes only show the next button
        if (mode == 0 || mode == 4 || mode == 3) {
            binding.nextButton.visibility = View.VISIBLE
            binding.shuffleButton.visibility = View.GONE
            binding.fullscreenButton.visibility = View.GONE
            binding.controlsLayout.visibility = View.GONE
        } else {
            binding.nextButton.visibility = View.GONE
            binding.fullscreenButton.visibility = View.VISIBLE
            binding.shuffleButton.visibility = View.VISIBLE
            binding.controlsLayout.visibility = View.VISIBLE
        }
    }

    // Modes: 0 small window at its saved or default spot, 1 full width, 2 fullscreen,
    // 3 and 4 small window placed above the bottom edge.
    fun setMode(mode: Int) {
        // Stored before anything else because setControlVisibility and the when below both read
        // the field.
        this.mode = mode
        // Every mode other than 2 clears the immersive UI flags and the three full-screen window
        // flags, which undoes what mode 2 adds.
        if (mode != 2) {
            binding.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            layoutParams.flags =
                layoutParams.flags and ((WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_FULLSCREEN).inv())
        }
        // Each branch writes its small-window flag with apply, so the write does not block this
        // call.
        val prefs = context.getSharedPreferences(smallScreenKey, Context.MODE_PRIVATE)
        // A value outside 0 to 4 matches no branch: the field is still stored, the flags above are
        // cleared and the unchanged params are sent again.
        when (this.mode) {
            1 -> {
                setControlVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE)
                binding.titleText.visibility = View.VISIBLE
                binding.elapsedText.visibility = View.VISIBLE
                binding.durationText.visibility = View.VISIBLE
                // Read from Resources.getSystem() rather than from the overlay context, so these
                // are the system display metrics.
                val displayMetrics = Resources.getSystem().displayMetrics
                val screenWidth = displayMetrics.widthPixels
                val screenHeight = displayMetrics.heightPixels
                // 16:9 video height, limited to the screen height in landscape
                val videoHeight = screenWidth / 16 * 9
                // For example, in landscape with width 2400 and height 1080, the 16:9 height is
                // 1350, which exceeds 1080, so 1080 is used.
                val webViewHeight =
                    if (context.getResources().configuration.orientation != Configuration.ORIENTATION_LANDSCAPE || videoHeight <= screenHeight) {
                        videoHeight
                    } else {
                        screenHeight
                    }
                binding.webView.layoutParams = FrameLayout.LayoutParams(screenWidth, webViewHeight, Gravity.CENTER)
                // The window spans the full width, wraps the web view's height and is pinned to
                // the top-left corner.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.TOP or Gravity.START
                layoutParams.x = 0
                layoutParams.y = 0
                prefs.edit().putBoolean(smallScreenKey, false).apply()
            }
            2 -> {
                // Shows the pause button and hides the play and volume buttons, the opposite of
                // mode 1's choice for those three.
                setControlVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE)
                binding.titleText.visibility = View.VISIBLE
                binding.elapsedText.visibility = View.VISIBLE
                binding.durationText.visibility = View.VISIBLE
                // The same immersive flag set goes on both the root view and the window
                // parameters; the block at the top of setMode clears both when another mode is
                // chosen.
                binding.rootLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                )
                layoutParams.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                // The web view takes the full system display size, and the window matches its
                // parent in both directions.
                val fullscreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels
                val fullscreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels
                binding.webView.layoutParams = FrameLayout.LayoutParams(
                    fullscreenWidth,
                    fullscreenHeight,
                    Gravity.CENTER
                )
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.gravity = Gravity.TOP or Gravity.START
                // Adds the layout-in-screen, no-limits and fullscreen flags, which the other modes
                // strip off again.
                layoutParams.flags =
                    layoutParams.flags or (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_FULLSCREEN)
                layoutParams.x = 0
                layoutParams.y = 0
                prefs.edit().putBoolean(smallScreenKey, false).apply()
            }
            4 -> {
                // Modes 4, 3 and 0 share this control set: of the six views, only the expand
                // button shows, and all three text views are hidden.
                setControlVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
                binding.titleText.visibility = View.GONE
                binding.elapsedText.visibility = View.GONE
                binding.durationText.visibility = View.GONE
                // The small window uses a fixed 200 by 112 dp web view, which is 400 by 224 px at
                // density 2.0.
                val floatingWidth = dpToPx(200f)
                val floatingHeight = dpToPx(112f)
                binding.webView.layoutParams = FrameLayout.LayoutParams(floatingWidth, floatingHeight)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.TOP or Gravity.START
                // On API 30 and later, the usable size is the window bounds minus the system bar
                // insets, counted even while the bars are hidden; older versions take the default
                // display's metrics.
                val displayMetrics = DisplayMetrics()
                if (Build.VERSION.SDK_INT >= 30) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    var insets: WindowInsets? = null
                    insets = windowMetrics.windowInsets
                    val systemBarsInsets = insets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )
                    val left = systemBarsInsets.left
                    val right = systemBarsInsets.right
                    val top = systemBarsInsets.top
                    val bottom = systemBarsInsets.bottom
                    displayMetrics.widthPixels = windowMetrics.bounds.width() - left - right
                    displayMetrics.heightPixels = windowMetrics.bounds.height() - top - bottom
                } else {
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                }
                val screenHeight = displayMetrics.heightPixels
                val screenWidth = displayMetrics.widthPixels
                val floatingLeftMargin = dpToPx(150f)
                // Subtracts the web view size from the usable size. At density 2.0 with 1080 by
                // 2200 usable px, x = 1080 − 400 = 680 and y = 2200 − (224 + 300) = 1676.
                layoutParams.x = screenWidth - floatingWidth
                layoutParams.y = screenHeight - (floatingHeight + floatingLeftMargin)
                prefs.edit().putBoolean(smallScreenKey, true).apply()
            }
            3 -> {
                setControlVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
                binding.titleText.visibility = View.GONE
                binding.elapsedText.visibility = View.GONE
                binding.durationText.visibility = View.GONE
                // Same size and measuring as mode 4; only the vertical offset differs, 450 dp
                // instead of 150 dp.
                val raisedWidth = dpToPx(200f)
                val raisedHeight = dpToPx(112f)
                binding.webView.layoutParams = FrameLayout.LayoutParams(raisedWidth, raisedHeight)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.TOP or Gravity.START
                val displayMetrics = DisplayMetrics()
                if (Build.VERSION.SDK_INT >= 30) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    val insets = windowMetrics.windowInsets
                    val systemBarsInsets = insets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )
                    val left = systemBarsInsets.left
                    val right = systemBarsInsets.right
                    val top = systemBarsInsets.top
                    val bottom = systemBarsInsets.bottom
                    displayMetrics.widthPixels = windowMetrics.bounds.width() - left - right
                    displayMetrics.heightPixels = windowMetrics.bounds.height() - top - bottom
                } else {
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                }
                val screenHeight = displayMetrics.heightPixels
                val screenWidth = displayMetrics.widthPixels
                val bottomOffset = dpToPx(450f)
                layoutParams.x = screenWidth - raisedWidth
                // At density 2.0 with 2200 usable px of height, y = 2200 − (224 + 900) = 1076, so
                // this window sits higher than in mode 4.
                layoutParams.y = screenHeight - (raisedHeight + bottomOffset)
                prefs.edit().putBoolean(smallScreenKey, true).apply()
            }
            0 -> {
                setControlVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE)
                binding.titleText.visibility = View.GONE
                binding.elapsedText.visibility = View.GONE
                binding.durationText.visibility = View.GONE
                // Same size and default spot as mode 4, but a saved position wins when one is
                // stored.
                val closedWidth = dpToPx(200f)
                val closedHeight = dpToPx(112f)
                binding.webView.layoutParams = FrameLayout.LayoutParams(closedWidth, closedHeight)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.TOP or Gravity.START
                val displayMetrics = DisplayMetrics()
                if (Build.VERSION.SDK_INT >= 30) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    var insets: WindowInsets? = null
                    insets = windowMetrics.windowInsets
                    val systemBarsInsets = insets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.systemBars()
                    )
                    val left = systemBarsInsets.left
                    val right = systemBarsInsets.right
                    val top = systemBarsInsets.top
                    val bottom = systemBarsInsets.bottom
                    displayMetrics.widthPixels = windowMetrics.bounds.width() - left - right
                    displayMetrics.heightPixels = windowMetrics.bounds.height() - top - bottom
                } else {
                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                }
                val screenHeight = displayMetrics.heightPixels
                val screenWidth = displayMetrics.widthPixels
                val leftMargin = dpToPx(150f)
                // Both saved coordinates must differ from -1 for either to be used; if only one is
                // set, x and y both fall back to the default spot.
                layoutParams.x = if (savedX != -1 && savedY != -1) {
                    savedX
                } else {
                    screenWidth - closedWidth
                }
                layoutParams.y = if (savedX != -1 && savedY != -1) {
                    savedY
                } else {
                    screenHeight - (closedHeight + leftMargin)
                }
                prefs.edit().putBoolean(smallScreenKey, true).apply()
            }
        }
        // If the root view is not attached to this window manager, the call throws and the error
        // is only logged, leaving the edited params for a later update.
        try {
            windowManager.updateViewLayout(binding.rootLayout, layoutParams)
        } catch (e: Exception) {
            Log.e("FloatingViewManager", "Error updating view layout", e)
        }
    }

    companion object {
        /**
         * Posts a new OverlayTask of kind 1 to the overlay view's queue, only when shown is true
         * and the view exists; otherwise nothing is queued.
         */
        @JvmStatic
        fun postViewUpdate(floatingViewManager: FloatingViewManager) {
            if (floatingViewManager.shown) {
                floatingViewManager.overlayView?.post(OverlayTask(floatingViewManager, 1))
            }
        }
    }
}

/** The service's floating view manager, or null while it has not been set up yet. */
internal fun PlayerOneService.floatingViewManagerOrNull(): FloatingViewManager? =
    try {
        // If reading the property throws UninitializedPropertyAccessException, null is returned;
        // any other exception still propagates.
        floatingViewManager
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
