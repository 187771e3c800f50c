/*
 * Builds the player's two tabs from the queue, the playing index and the user's playlists. Each
 * page gets its data through Bundle arguments and its link back to the host fragment through a
 * field. The playlist ids go to both pages, computed afresh whenever the pager asks for a page.
 */
package player

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.playback2.NowPlayingFragment
import app.playback2.RelatedVideosFragment
import hk.VideoActionListener
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video

/**
 * The in-app player's two tabs: Now Playing (the queue) and Related videos (of the current
 * video). favorites are the user's playlists; their ids mark the rows.
 */
class PlayerPagerAdapter(
    private val fragment: Fragment,
    private val videoList: ArrayList<Video>,
    private val currentIndex: Int,
    private val favorites: ArrayList<Playlist>,
) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
        // Rebuilt on each call, so a page created later sees the favorites as they are then.
        val favoriteIds = ArrayList(favorites.map { it.id })
        return if (position == 0) {
            NowPlayingFragment().apply {
                // as? leaves the listener null instead of throwing when the host fragment isn't a
                // VideoActionListener.
                listener = fragment as? VideoActionListener
                arguments = Bundle().apply {
                    putParcelableArrayList("playlist_videos", videoList)
                    putInt("current_playing_position", currentIndex)
                    putStringArrayList("favorite_videos", favoriteIds)
                }
            }
        } else {
            RelatedVideosFragment().apply {
                // Null unless the host fragment is a YoutubePlayerFragment.
                youtubePlayer = fragment as? YoutubePlayerFragment
                arguments = Bundle().apply {
                    // getOrNull gives a null id when currentIndex is out of range, e.g. index 5 of
                    // three videos.
                    putString("video_id", videoList.getOrNull(currentIndex)?.id)
                    putStringArrayList("favorites", favoriteIds)
                }
            }
        }
    }
}
