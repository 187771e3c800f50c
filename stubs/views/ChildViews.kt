// Stand-in for the view-binding lookup helper, under the name PlayerOneService calls it by: finds
// the view with the id below root (see androidx.viewbinding.ViewBindings).
package views

import android.view.View
import androidx.viewbinding.ViewBindings

object ChildViews {
    @JvmStatic
    fun find(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
