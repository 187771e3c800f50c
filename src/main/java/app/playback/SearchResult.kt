/*
 * Holds one search hit; @JvmField exposes each property as a plain Java field.
 */
package app.playback

data class SearchResult(
    @JvmField val videoId: String,
    @JvmField val title: String,
    @JvmField val artist: String?,
    @JvmField val thumbnail: String?,
    @JvmField val duration: Long,
)
