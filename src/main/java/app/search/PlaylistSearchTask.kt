/*
 * Runs one search for a query: it either collects a playlist and videos from a combined search or
 * fetches suggestions, then hands the outcome to the search screen. Both paths make their network
 * calls on the calling thread and then launch on the main dispatcher of the given scope to touch
 * the fragment. The playlist path fills two lists and a Ref holder that SearchResultsUpdater reads
 * later. Any exception, including a failed cast of a result that is not a map, shows a search
 * error instead.
 */
package app.search

import android.net.Uri
import android.util.Log
import app.transform.SuggestionExtractor
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.obratix.obratix.models.Playlist
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.search.SearchFragment

class PlaylistSearchTask(
    private val mode: Int,
    private val scope: CoroutineScope,
    private val query: String,
    private val fragment: SearchFragment
) {
    fun run() {
        // Mode 0 searches playlists and videos; any other value fetches suggestions.
        when (mode) {
            0 -> runPlaylistSearch()
            else -> runVideoSearch()
        }
    }

    private fun runPlaylistSearch() {
        try {
            val playlistRef = Ref.ObjectRef<Playlist?>()
            val playlistEntries = ArrayList<Video>()
            val videoResults = ArrayList<Video>()
            // Holds the ids already taken; both loops share it to drop duplicates and cap the
            // total at 50.
            val seen = LinkedHashSet<String>()

            val results = YouTubeSearch.searchAll(query)
            // Only the first result whose type is playlist is used.
            val playlist = results.firstOrNull { (it as Map<*, *>)["type"] == "playlist" } as Map<*, *>?

            if (playlist != null) {
                val uri = playlist["uri"]?.toString() ?: ""
                if (uri.isNotBlank()) {
                    // Positions come from the fetched index, so a skipped entry leaves a gap: if
                    // only entries 0 and 2 parse, they get positions 1 and 3.
                    val entries = YouTubeSearch.fetchPlaylistItems(uri).take(50)
                    for ((i, raw) in entries.withIndex()) {
                        val entry = raw as Map<*, *>
                        val entryUri = entry["uri"]?.toString() ?: ""
                        val videoId = fragment.parseVideoId(entryUri)
                        if (videoId != null && videoId.isNotBlank()) {
                            // A missing or blank thumbnail falls back to an image URL built from
                            // the video id, with the base taken from a system property when it is
                            // set.
                            val thumb = entry["thumbnail"]?.toString()
                                ?.takeIf { it.isNotBlank() }
                                ?: System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$videoId/mqdefault.jpg"
                            playlistEntries.add(
                                Video(
                                    id = videoId,
                                    artist = entry["uploader"]?.toString() ?: "",
                                    album = "",
                                    position = (i + 1).toLong(),
                                    thumbnail = thumb,
                                    track = entry["title"]?.toString() ?: "",
                                    trackUri = entryUri
                                )
                            )
                            seen.add(videoId)
                        }
                    }

                    if (playlistEntries.isNotEmpty()) {
                        // The list query parameter comes first, then the last path segment: a uri
                        // ending in playlist?list=abc gives abc.
                        val parsedId: String? = try {
                            val parsed = Uri.parse(uri)
                            parsed.getQueryParameter("list") ?: parsed.lastPathSegment
                        } catch (e: Exception) {
                            Log.e("SearchFragment", "Failed to parse playlist id from $uri", e)
                            null
                        }
                        // If parsing yields nothing, the result's playlistId is used, then the
                        // first entry's video id.
                        val playlistId = parsedId
                            ?: playlist["playlistId"]?.toString()
                            ?: playlistEntries.first().id

                        // Falls back to the query with its first letter capitalized
                        val title = playlist["title"]?.toString()?.takeIf { it.isNotBlank() }
                            ?: query.replaceFirstChar {
                                // For example, the query rock becomes the title Rock.
                                if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
                            }
                        val owner = playlist["uploader"]?.toString() ?: ""
                        val thumbnail = playlist["thumbnail"]?.toString() ?: ""
                        // The position is the negated current time, so a later search gets a
                        // smaller value.
                        playlistRef.element = Playlist(
                            playlistId,
                            title,
                            owner,
                            uri,
                            thumbnail,
                            "youtube-search",
                            position = -System.currentTimeMillis(),
                            youtubePlaylistId = playlistId
                        )
                    }
                }
            }

            results
                .filter { (it as Map<*, *>)["type"] == "video" }
                .forEach { raw ->
                    val entry = raw as Map<*, *>
                    val uri = entry["uri"]?.toString() ?: ""
                    val videoId = fragment.parseVideoId(uri) ?: return@forEach
                    // Once 50 ids are taken no more videos are added, so 50 playlist entries leave
                    // videoResults empty. A video already in the playlist is skipped.
                    if (seen.size >= 50) return@forEach
                    if (!seen.add(videoId)) return@forEach

                    val thumb = entry["thumbnail"]?.toString()
                        ?.takeIf { it.isNotBlank() }
                        ?: System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$videoId/mqdefault.jpg"

                    // Positions continue after the playlist: with 3 playlist entries, the first
                    // video gets 4.
                    videoResults.add(
                        Video(
                            id = videoId,
                            artist = entry["uploader"]?.toString() ?: "",
                            album = "",
                            position = (playlistEntries.size + videoResults.size + 1).toLong(),
                            thumbnail = thumb,
                            track = entry["title"]?.toString() ?: "",
                            trackUri = uri
                        )
                    )
                }

            // This posts to the main thread because the updater changes views.
            scope.launch(Dispatchers.Main) {
                SearchResultsUpdater(fragment, playlistEntries, playlistRef, videoResults, query).update()
            }
        } catch (e: Exception) {
            scope.launch(Dispatchers.Main) {
                fragment.showSearchError(e)
            }
        }
    }

    private fun runVideoSearch() {
        try {
            val searchResults = try {
                // Any failure, including NoSuchMethodError (an Error, not an Exception), yields an
                // empty list, so showSuggestions is still called.
                SuggestionExtractor(YouTubeSearch.service, 3).fetchSuggestions(query)
            } catch (e: NoSuchMethodError) {
                e.message
                emptyList<Any?>()
            } catch (e: Exception) {
                e.message
                emptyList<Any?>()
            }

            scope.launch(Dispatchers.Main) {
                fragment.showSuggestions(searchResults)
            }
        } catch (e: Exception) {
            // Only the stack trace is printed; the screen is not told.
            scope.launch(Dispatchers.Main) {
                e.printStackTrace()
            }
        }
    }
}
