/*
 * Response model that wraps a list of Video items as the top videos.
 */
package me.obratix.obratix.network.obratix

import me.obratix.obratix.models.Video

data class ObratixTopVideos(
    val videos: List<Video>
)
