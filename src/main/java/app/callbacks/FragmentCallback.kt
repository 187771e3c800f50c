/*
 * Forwards a related-videos list's row actions to the player held by the RelatedVideosFragment in
 * target, and does nothing while that player is null. The tap handler onVideoRemoved is the
 * exception: it updates the player's queue and loads the tapped video itself.
 */
package app.callbacks

import app.playback2.NowPlayingFragment
import app.playback2.RelatedVideosFragment
import hk.VideoActionListener
import me.obratix.obratix.models.Video

/**
 * A list's row actions handed to the screen that hosts it; kind 9 is the in-app player's related
 * videos, whose rows go to the player (a tap plays that video).
 */
class FragmentCallback(private val target: Any, private val kind: Int) : VideoActionListener {
    /**
     * The player is read again on each call, so every action goes to whatever player the fragment
     * holds at that moment.
     */
    private val player get() = (target as RelatedVideosFragment).youtubePlayer

    override fun onVideoAdded(video: Video) { player?.onVideoAdded(video) }
    override fun onVideoShare(video: Video) { player?.onVideoShare(video) }
    override fun onVideoDetails(video: Video) { player?.onVideoDetails(video) }
    override fun onVideoRemoveFavorite(video: Video) { player?.onVideoRemoveFavorite(video) }
    override fun onVideoCheckedChanged(video: Video, checked: Boolean) { player?.onVideoCheckedChanged(video, checked) }
    override fun onVideoRemoved(video: Video, position: Int) {
        val player = player ?: return
        // As YoutubePlayerActivity.cueVideo does, a new video joins the queue (and the Now Playing
        // tab's list, which keeps the queue's order) and the tapped one becomes the current video,
        // so the notification and recently played follow it.
        if (player.videoList.none { it.id == video.id }) {
            player.videoList.add(video)
            (player.childFragmentManager.findFragmentByTag("f0") as? NowPlayingFragment)?.takeIf { it.view != null }?.run {
                videos.add(video)
                adapter.notifyItemInserted(videos.size - 1)
            }
        }
        // The index is searched after the possible add, so the video is always found. An existing
        // video keeps its place, and a new one gets the last index.
        player.currentVideoIndex = player.videoList.indexOfFirst { it.id == video.id }
        player.loadVideo(video.id)
    }
    override fun onVideoPlay(video: Video) { player?.onVideoPlay(video) }
    override fun onVideoOptions(video: Video) { player?.onVideoOptions(video) }
}
