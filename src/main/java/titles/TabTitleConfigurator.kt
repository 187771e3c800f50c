/*
 * TabLayoutMediator calls onConfigureTab for each position. Only positions 0 to 2 have titles, and
 * any other position throws an index exception.
 */
package titles

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Names the tabs of the tabbed playlist screens (kind 11: the Discover playlists): Spotify, YouTube, Billboard. */
class TabTitleConfigurator(private val kind: Int) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = arrayOf("Spotify", "YouTube", "Billboard")[position]
    }
}
