/*
 * Glide hands the loaded bitmap here. Nothing changes if the fragment's view is gone or Palette
 * finds no dominant swatch.
 */
package callbacks

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.palette.graphics.Palette
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

/**
 * Receives a loaded thumbnail; kind 1 tints the playlist screen's collapsed toolbar with the
 * thumbnail's dominant colour.
 */
class ThumbnailTarget(private val kind: Int, private val target: Any) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val fragment = target as PlaylistVideosFragment
        // A null binding means the view was destroyed during the load, so the bitmap is dropped.
        val binding = fragment._binding ?: return
        val swatch = Palette.from(resource).generate().dominantSwatch ?: return
        binding.playlistToolbarLayout.setContentScrimColor(swatch.rgb)
    }

    /**
     * Nothing keeps the bitmap after use, so there is nothing to release when Glide clears it.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
