/*
 * Looks up the two views of the empty recently-played state once, when the binding is built from
 * the inflated root; bind only wraps that constructor.
 */
package viewbinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import me.obratix.obratix.R

/** The views of the recently-played tab (layout fragment_user_recent). */
class UserRecentBinding(val root: View) {
    val userNoRecentImageView: ImageView = root.findViewById(R.id.user_no_recent_image_view)
    val userNoRecentDescriptionTv: TextView = root.findViewById(R.id.user_no_recent_description_tv)

    companion object {
        fun bind(view: View) = UserRecentBinding(view)
    }
}
