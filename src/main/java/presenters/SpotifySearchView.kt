/*
 * SpotifySearchPresenter hands its results here through deliver.
 */
package presenters

import me.obratix.obratix.models.Artist

/** Given the artists a Spotify search found (an empty list when none). */
interface SpotifySearchView {
    fun showArtists(artists: List<Artist>)
}
