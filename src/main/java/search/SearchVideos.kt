/*
 * Turns the extractor's raw results into Video objects, numbered from 1 in the order they are
 * added.
 */
package search

import android.net.Uri
import android.util.Log
import app.search.YouTubeSearch
import me.obratix.obratix.models.Video

/**
 * The videos of YouTube's results page for the query, read by the extractor, in page order.
 * Results whose link has no video id are skipped; a failed fetch gives an empty list.
 */
fun searchVideos(query: String): List<Video> {
    val results = try {
        YouTubeSearch.searchVideos(query)
    } catch (e: Exception) {
        Log.e("SearchVideos", "Search failed for $query", e)
        return emptyList()
    }
    val videos = ArrayList<Video>()
    for (raw in results) {
        // Each result is read as a map from field name to value.
        val entry = raw as Map<*, *>
        val uri = entry["uri"]?.toString() ?: continue
        val id = Uri.parse(uri).getQueryParameter("v") ?: continue
        val thumbnail = entry["thumbnail"]?.toString()?.takeIf { it.isNotBlank() }
            ?: System.getProperty("obratix.youtube.images.url", "https://img.youtube.com") + "/vi/$id/mqdefault.jpg"
        // videos.size + 1 counts only kept results, so skipped entries leave no gap in the
        // numbering.
        videos.add(Video(id, entry["uploader"]?.toString() ?: "", "", videos.size + 1L, thumbnail, entry["title"]?.toString() ?: "", uri))
    }
    return videos
}
