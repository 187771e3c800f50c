// Stand-in for the official YouTube Android Player API (YouTubeAndroidPlayerApi, not served; it
// plays through the YouTube app). A plain stand-in that lets YoutubePlayerActivity run: it keeps the
// cued list and reports the listeners' events; it renders nothing.
package com.google.android.youtube.player

interface YouTubePlayer {
    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, youTubePlayer: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, youTubeInitializationResult: YouTubeInitializationResult)
    }

    fun interface OnFullscreenListener {
        fun onFullscreen(isFullscreen: Boolean)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(errorReason: ErrorReason?)
    }

    /**
     * Only UNKNOWN here, while the real enum names many causes, such as NETWORK_ERROR.
     */
    enum class ErrorReason { UNKNOWN }

    fun cueVideos(videoIds: List<String>, startIndex: Int, timeMillis: Int)
    fun setOnFullscreenListener(listener: OnFullscreenListener?)
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener?)
    fun release()
}
