package app.search

import kotlin.jvm.internal.Lambda
import me.obratix.obratix.ui.search.SearchFragment

// The selector picks which of the three values of the fragment's activity is returned: its view
// model store, creation extras or factory, as activityViewModels() reads them
class SearchViewModelAccessor(
    private val fragment: SearchFragment,
    private val selector: Int
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Selectors other than 0 and 1 all return the factory; the activity is re-read on every call.
        return when (selector) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
