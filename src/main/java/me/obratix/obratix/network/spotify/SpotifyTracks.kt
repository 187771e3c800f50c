/*
 * Track summary of a playlist: an href plus a mutable total count.
 */
package me.obratix.obratix.network.spotify

data class Tracks(
    val href: String,
    var total: Int
)
