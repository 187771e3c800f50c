/*
 * Single-method callback that ArtistAdapter calls with the artist whose row was tapped.
 */
package hk

import me.obratix.obratix.models.Artist

/** Told which artist of an ArtistAdapter was tapped. */
interface ArtistSelectListener {
    fun onArtistSelected(artist: Artist)
}
