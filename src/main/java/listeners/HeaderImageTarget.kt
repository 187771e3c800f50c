/*
 * Glide target for a genre header image. When the image loads, it builds a Palette from the bitmap
 * and picks a colour. If the fragment still has its binding, it paints the app bar with a
 * top-to-bottom gradient.
 */
package listeners

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import me.obratix.obratix.ui.genre.GenrePlaylistFragment

/**
 * Takes the colour of a genre's header picture (vibrant, else dominant, else muted) and gives the
 * app bar a gradient from it down to the page colour. kind 0: a GenrePlaylistFragment's header.
 */
class HeaderImageTarget(private val kind: Int, private val fragment: GenrePlaylistFragment) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The page colour is also the "no result" marker, so a swatch exactly equal to it counts
        // as missing.
        val defColor = Color.parseColor("#202125")
        // generate() works synchronously on the calling thread over the whole bitmap.
        val palette = Palette.from(resource.toBitmap()).generate()
        var color = palette.getVibrantColor(defColor)
        if (color == defColor) color = palette.getDominantColor(defColor)
        if (color == defColor) color = palette.getMutedColor(defColor)
        // With no colour found the app bar keeps the background it had.
        val binding = fragment.bindingOrNull ?: return
        if (color != defColor) {
            // The gradient starts with the picked colour at the top and ends in #202125, so the
            // bar fades into the page.
            binding.appBar.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(color, defColor))
        }
    }

    /**
     * There is nothing to release, because the drawable is not kept after onResourceReady.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
