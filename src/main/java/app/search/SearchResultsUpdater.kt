/*
 * Applies finished search results to the search screen on the main thread. It hides the progress
 * bar and replaces the fragment's video list with the playlist entries followed by the plain video
 * results. It always ends with showResults.
 */
package app.search

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import kotlin.jvm.internal.Ref
import me.obratix.obratix.R
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.search.SearchFragment

class SearchResultsUpdater(
    private val fragment: SearchFragment,
    private val playlistEntries: ArrayList<Video>,
    private val playlistRef: Ref.ObjectRef<Playlist?>,
    private val videoResults: ArrayList<Video>,
    private val query: String
) {
    fun update() {
        (fragment.binding!!.searchProgressBar as ProgressBar).visibility = View.GONE
        val videos = fragment.videos
        videos.clear()
        // The fallback playlist is set only when playlist entries exist and is cleared otherwise.
        if (playlistEntries.isNotEmpty()) {
            fragment.fallbackPlaylist = playlistRef.element
            videos.addAll(playlistEntries)
        } else {
            fragment.fallbackPlaylist = null
        }
        if (videoResults.isNotEmpty()) {
            videos.addAll(videoResults)
        }
        // A toast appears when both lists are empty; showResults is still called.
        if (videos.isEmpty()) {
            Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.could_not_search_message),
                Toast.LENGTH_SHORT
            ).show()
        }
        fragment.showResults(query)
    }
}
