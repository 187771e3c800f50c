/*
 * The playlist screen's callbacks: start and finish bracket each video load, and setFollowing may
 * arrive any number of times.
 */
package presenter

import me.obratix.obratix.models.Video

/** The standalone playlist screen as PlaylistVideosPresenter reports to it. */
interface PlaylistVideosView {
    fun onLoadingStarted()
    fun onPlaylistVideosLoaded(videos: List<Video>)
    fun onLoadingFinished()
    fun setFollowing(following: Boolean)
}
