// Stand-ins for CoordinatorLayout's private insets state, kept beside the layout.
package coordinator

import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.core.WindowInsets2
import java.util.WeakHashMap

/**
 * Values sit in a weak side map, so CoordinatorLayout's own fields never see them.
 */
private val lastInsets = WeakHashMap<CoordinatorLayout, WindowInsets2?>()
private val drawStatusBar = WeakHashMap<CoordinatorLayout, Boolean>()

var CoordinatorLayout.mLastInsets: WindowInsets2?
    get() = lastInsets[this]
    set(value) { lastInsets[this] = value }

var CoordinatorLayout.mDrawStatusBarBackground: Boolean
    get() = drawStatusBar[this] ?: false
    set(value) { drawStatusBar[this] = value }
