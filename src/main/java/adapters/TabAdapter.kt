/*
 * Supplies a ViewPager2 with fragments and their titles, kept in two parallel lists. Action's tab
 * strategy reads the titles by position. addTab adds to both lists and does not notify the pager.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of a tabbed screen, each a fragment with its tab title. */
class TabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    var fragments = ArrayList<Fragment>()
    var titles = ArrayList<String>()

    fun addTab(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItemCount() = fragments.size

    /**
     * Hands back the fragment already held at that index rather than building a new one.
     */
    override fun createFragment(position: Int) = fragments[position]
}
