/*
 * Plain ViewBinding built from views the caller already has, with rootLayout as its root.
 * recyclerView and toolbar are typed View, so users cast them.
 */
package lf

import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * Binds a screen of a list under a toolbar. kind tells which layout it was built for (21: the
 * year-end charts).
 */
class UserRecentBinding(
    @JvmField val kind: Int,
    @JvmField val rootLayout: ViewGroup,
    @JvmField val recyclerView: View,
    @JvmField val toolbar: View,
) : ViewBinding {
    override fun getRoot(): View = rootLayout
}
