/*
 * Spotify playlist with owner, images and track summary; isImported defaults to false and images
 * defaults to an empty list.
 */
package me.obratix.obratix.network.spotify

data class SpotifyPlaylist(
    var id: String,
    var name: String,
    var isImported: Boolean = false,
    var owner: SpotifyItem,
    var images: ArrayList<SpotifyImage> = arrayListOf(),
    var tracks: Tracks
)
