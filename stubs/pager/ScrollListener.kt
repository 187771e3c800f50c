// Stand-in for a pager's page-change callback (library internal).
package pager

interface ScrollListener {
    fun onPageScrolled(position: Int, offset: Float)
    fun onPageSelected(position: Int)
    fun onScrollStateChanged(state: Int)
}
