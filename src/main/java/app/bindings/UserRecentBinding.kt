/*
 * Implements ViewBinding by hand for layouts with one root and two other views. Callers reach
 * those views through the fields and cast them to the type their layout uses, as SuspendTask does
 * with secondView and its progress bar.
 */
package app.bindings

import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * Binds a root and two of its views; kind tells which layout it was built for (22: the in-app
 * player's related videos, with the progress bar and the list).
 */
class UserRecentBinding(
    @JvmField val kind: Int,
    @JvmField val rootLayout: ViewGroup,
    @JvmField val secondView: View,
    @JvmField val thirdView: View,
) : ViewBinding {
    override fun getRoot(): View = rootLayout
}
