// Stand-ins for a window-insets listener and its insets value (library internals).
package app.core

import android.view.View

class InsetsImpl {
    fun isConsumed(): Boolean = false
}

class WindowInsets2(val impl: InsetsImpl, private val top: Int) {
    fun systemWindowInsetTop(): Int = top
}

interface Listener {
    fun onApplyWindowInsets(view: View, insets: WindowInsets2): WindowInsets2
}
