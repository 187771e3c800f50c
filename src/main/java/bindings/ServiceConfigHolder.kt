/*
 * A ViewBinding whose root is rootView. @JvmField exposes each view to Java as a plain field, and
 * title is only another name for titleView.
 */
package bindings

import android.view.View
import androidx.viewbinding.ViewBinding

/**
 * View binding for a root and four child views, kind telling which layout it was built for.
 * Kind 7 (fragment_current_playlist): tab layout, view pager, toolbar and title.
 */
class ServiceConfigHolder(
    @JvmField val rootView: View,
    @JvmField val tabLayout: View,
    @JvmField val viewPager: View,
    @JvmField val toolbar: View,
    @JvmField val titleView: View,
    @JvmField val kind: Int
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** The title view, under the name the now-playing screen uses. */
    val title: View get() = titleView
}
