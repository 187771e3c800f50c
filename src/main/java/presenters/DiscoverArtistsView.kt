/*
 * It has a single method, so a lambda or a method reference can implement it.
 */
package presenters

import me.obratix.obratix.models.Artist

/** Given the artists grid once it is read. */
fun interface DiscoverArtistsView {
    fun onArtistsLoaded(artists: List<Artist>)
}
