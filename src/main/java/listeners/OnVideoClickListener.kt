/*
 * Callback for a tapped video row, given with its index in the shown list.
 */
package listeners

import me.obratix.obratix.models.Video

/** Told which video of a list was tapped, and its position in that list. */
interface OnVideoClickListener {
    fun onVideoClick(video: Video, position: Int)
}
