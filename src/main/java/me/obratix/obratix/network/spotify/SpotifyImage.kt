/*
 * Holds one Spotify image's pixel height, pixel width and URL.
 */
package me.obratix.obratix.network.spotify

data class SpotifyImage(
    var height: Int,
    var width: Int,
    var url: String
)
