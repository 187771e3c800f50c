package discover.ui

import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

/**
 * The view model owner parts of the hosting activity: 0 its store, 2 its factory, 1 its creation
 * extras.
 */
@Suppress("UNCHECKED_CAST")
class DiscoverProvider<T>(discoverFragment: DiscoverFragment, kase:Int) : () -> T {
    private val fragment= discoverFragment
    private val case=kase
    override fun invoke(): T {
        // Every case other than 0 and 1 falls through to the factory.
        return when(case){
            0->{

                fragment.requireActivity().viewModelStore
            }
            1 ->{

                fragment.requireActivity().defaultViewModelCreationExtras
            }

            else ->{ fragment.requireActivity().defaultViewModelProviderFactory
            }

        } as T

    }
}
