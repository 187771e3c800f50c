/*
 * Names each tab as the mediator attaches it. For kind 22, position 0 gets Now Playing and every
 * later position gets Related. Other kinds leave the titles unset.
 */
package logging

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Tab titles for a pager, kind picking the screen. Kind 22: the now-playing screen's "Now
 * Playing" and "Related" tabs.
 */
class AppLogger(val kind: Int) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        if (kind == 22) tab.text = if (position == 0) "Now Playing" else "Related"
    }
}
