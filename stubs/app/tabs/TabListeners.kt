// Stand-in for Material TabLayoutMediator's private listeners (not public API), which the merged
// class app.auth.ui.AuthTabsBinder registers: pager pages move the tab indicator, and a selected
// tab moves the pager.
package app.tabs

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class TabPageChangeListener(tabLayout: TabLayout) : ViewPager2.OnPageChangeCallback() {
    private val indicator = TabLayout.TabLayoutOnPageChangeListener(tabLayout)

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)

    override fun onPageSelected(position: Int) = indicator.onPageSelected(position)

    override fun onPageScrollStateChanged(state: Int) = indicator.onPageScrollStateChanged(state)
}

/** smoothScroll 1 scrolls the pager to the selected tab's page smoothly. */
class TabViewPagerListener(private val viewPager: ViewPager2, private val smoothScroll: Int) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = viewPager.setCurrentItem(tab.position, smoothScroll == 1)

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
