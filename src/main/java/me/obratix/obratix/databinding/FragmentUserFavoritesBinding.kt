/*
 * Binding over an already inflated favorites tab. bind takes the tab's root view, and the
 * constructor finds the no-favorites image and text once.
 */
package me.obratix.obratix.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import me.obratix.obratix.R

/** The views of the favorites tab (layout fragment_user_favorites). */
class FragmentUserFavoritesBinding(val root: FrameLayout) {
    val userNoFavoriteImageView: ImageView = root.findViewById(R.id.user_no_favorite_image_view)
    val userNoFavoriteDescriptionTv: TextView = root.findViewById(R.id.user_no_favorite_description_tv)

    companion object {
        // The given view must be that layout's FrameLayout root, or the cast throws.
        fun bind(view: View) = FragmentUserFavoritesBinding(view as FrameLayout)
    }
}
