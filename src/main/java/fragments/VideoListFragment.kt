/*
 * Builds the list screen used for a standalone playlist by packing the videos, the starting
 * position and the optional playlist into the fragment's arguments bundle.
 */
package fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment

/** The standalone playlist screen's video list: the shared list screen with its arguments. */
object VideoListFragment {
    @JvmStatic
    fun newInstance(videos: List<Video>, position: Int, playlist: Playlist?): Fragment = DisplayVideosFragment().apply {
        arguments = Bundle().apply {
            // The list is converted to an array because a Bundle stores Parcelable arrays, not
            // lists.
            putParcelableArray("videos_key", videos.toTypedArray())
            putInt("play_position", position)
            putParcelable("playlist_key", playlist)
        }
    }
}
