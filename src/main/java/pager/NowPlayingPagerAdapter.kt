/*
 * Builds the now-playing screen's two pages on demand; the queue list is handed over by reference
 * when the pager asks for page 0.
 */
package pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.playback2.NowPlayingFragment
import app.playlist.nowplaying.RelatedVideosFragment
import me.obratix.obratix.models.Video

/**
 * The two pages of the now-playing screen: 0 the queue (given as "playlist_videos"), 1 the videos
 * related to the one playing.
 */
class NowPlayingPagerAdapter(fragment: Fragment, val videos: ArrayList<Video>) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2

    /**
     * Position 0 builds the queue page with the videos under "playlist_videos"; any other position
     * builds the related-videos page, which gets no arguments.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) {
            NowPlayingFragment().apply {
                arguments = Bundle().apply { putParcelableArrayList("playlist_videos", videos) }
            }
        } else {
            RelatedVideosFragment()
        }
}
