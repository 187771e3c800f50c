/*
 * Plain ViewBinding over views its caller already found. Nothing is inflated or looked up here,
 * and getRoot returns the coordinator layout.
 */
package listscreen

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** Binds a list screen: coordinator root, error message, progress bar, list and toolbar. */
class ListScreenBinding(
    @JvmField val rootLayout: CoordinatorLayout,
    @JvmField val errorMessage: TextView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val toolbar: Toolbar,
    // Which layout this binding was built for
    @JvmField val variant: Int,
) : ViewBinding {
    override fun getRoot(): View = rootLayout
}
