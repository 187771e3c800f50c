/*
 * Maps tab positions to category keys and builds one ChartsCountries page per key, in the same tab
 * order for both kinds.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import charts.ChartsCountries

/**
 * The tabs of playlists of the tabbed screens, each a ChartsCountries page of one category: kind 0
 * the charts by country (ChartsByCountryFragment), kind 1 the Discover playlists
 * (DiscoverPlaylistFragment). Tabs 0, 1 and 2 are Spotify, YouTube and Billboard.
 */
class TabPagerAdapter(private val kind: Int, fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Kind 0 picks the by-country keys and any other kind picks the plain ones. Kind 0 at position
     * 1 gives "youtube-by-countries"; kind 1 at position 2 gives "billboard".
     */
    private val categories =
        if (kind == 0) arrayOf("spotify-by-countries", "youtube-by-countries", "billboard-by-countries")
        else arrayOf("spotify", "youtube", "billboard")

    override fun getItemCount() = categories.size

    /**
     * The position indexes the array directly, so tab order is the array order.
     */
    override fun createFragment(position: Int): Fragment = ChartsCountries.newInstance(categories[position])
}
