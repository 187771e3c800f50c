package app.playback

/**
 * artist and thumbnail may be null; the other fields are always set.
 */
data class SearchResult(
    val videoId: String,
    val title: String,
    val artist: String?,
    val thumbnail: String?,
    val duration: Long,
)
