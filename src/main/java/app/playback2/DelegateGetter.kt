package app.playback2

import kotlin.jvm.internal.Lambda

/** Supplies the view model store, factory and creation extras of the fragment's activity. */
class DelegateGetter(val fragment: NowPlayingFragment, val index: Int) :
    Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        // 0 gives the store, 1 the factory, and anything else the extras. The fragment passes 0,
        // 2, 1, in that order.
        return when (this.index) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment.requireActivity().defaultViewModelCreationExtras
        }
    }
}
