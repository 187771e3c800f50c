package upnext

import android.os.Bundle
import androidx.fragment.app.Fragment
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment

/** The standalone player's "Up Next" tab: the video list, opened at the playing position. */
object UpNextFragment {
    @JvmStatic
    fun newInstance(videos: List<Video>, position: Int): Fragment = DisplayVideosFragment().apply {
        arguments = Bundle().apply {
            putParcelableArray("videos_key", videos.toTypedArray())
            putInt("play_position", position)
        }
    }
}
