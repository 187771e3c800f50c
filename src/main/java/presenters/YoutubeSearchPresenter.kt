/*
 * Anyone can read the view, but only onDestroy changes it, to null, so callers must check for null
 * before reporting results to it.
 */
package presenters

import android.content.Context
import me.obratix.obratix.models.Video

/** The YouTube search screen as its presenter sees it. */
interface YoutubeSearchView {
    fun onVideosFound(youtubeSearchVideos: List<Video>)
    fun onSearchError(error: String)
}

/** Holds the search screen while it exists; onDestroy lets it go. */
class YoutubeSearchPresenter(private val context: Context, view: YoutubeSearchView) {
    var view: YoutubeSearchView? = view
        private set

    fun onDestroy() {
        view = null
    }
}
