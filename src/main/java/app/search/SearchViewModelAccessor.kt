package app.search

import kotlin.jvm.internal.Lambda
import me.obratix.obratix.ui.search.SearchFragment

// The selector picks which of the three values of the fragment's l0() is returned
class SearchViewModelAccessor(
    private val fragment: SearchFragment,
    private val selector: Int
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Selectors other than 0 and 1 all return e(); l0() is re-read on every call.
        return when (selector) {
            0 -> fragment.l0().k()
            1 -> fragment.l0().f()
            else -> fragment.l0().e()
        }
    }
}
