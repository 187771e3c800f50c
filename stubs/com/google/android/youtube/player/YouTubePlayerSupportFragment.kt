// Stand-in for the official YouTube player fragment (see YouTubePlayer): initialize hands the
// listener a player that keeps the cued ids and tells its state listener the cued video is loaded.
package com.google.android.youtube.player

import androidx.fragment.app.Fragment

class YouTubePlayerSupportFragment : Fragment() {
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        // Succeeds at once and ignores the key, while the real fragment reports later, after
        // reaching the YouTube app, and may fail.
        listener.onInitializationSuccess(null, Player(), false)
    }

    private class Player : YouTubePlayer {
        private var stateListener: YouTubePlayer.PlayerStateChangeListener? = null
        private val cued = ArrayList<String>()

        override fun cueVideos(videoIds: List<String>, startIndex: Int, timeMillis: Int) {
            cued.clear()
            cued.addAll(videoIds)
            stateListener?.onLoading()
            videoIds.getOrNull(startIndex)?.let { stateListener?.onLoaded(it) }
        }

        override fun setOnFullscreenListener(listener: YouTubePlayer.OnFullscreenListener?) {
        }

        override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener?) {
            stateListener = listener
        }

        override fun release() {
            stateListener = null
        }
    }
}
