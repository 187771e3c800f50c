/*
 * Reuses DisplayVideosFragment's list through the videos_key and play_position arguments that
 * newInstance sets. It overrides only onVideoRemoved, which here cues the video instead.
 */
package upnext

import android.os.Bundle
import androidx.fragment.app.Fragment
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerActivity

/**
 * The standalone player's "Up Next" tab: the video list, opened at the playing position; its
 * Related tab lists its results in one too (n_2 kind 11). A tapped video is cued in that screen's
 * player.
 */
class UpNextFragment : DisplayVideosFragment() {
    /**
     * Works only inside YoutubePlayerActivity: any other host fails the cast, and a null video
     * fails the !!.
     */
    override fun onVideoRemoved(video: Video?, playPos: Int) {
        (requireActivity() as YoutubePlayerActivity).cueVideo(video!!)
    }

    companion object {
        @JvmStatic
        fun newInstance(videos: List<Video>, position: Int): Fragment = UpNextFragment().apply {
            arguments = Bundle().apply {
                putParcelableArray("videos_key", videos.toTypedArray())
                putInt("play_position", position)
            }
        }
    }
}
