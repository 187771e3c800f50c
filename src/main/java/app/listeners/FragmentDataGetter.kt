package app.listeners

import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment

// Supplies the hosting activity's view-model store (0), creation extras (1) or factory (other)
class FragmentDataGetter(
    private val fragment: PlaylistVideosFragment,
    private val selector: Int
) : () -> Any? {

    /**
     * requireActivity throws IllegalStateException while the fragment is detached, so call this
     * only while attached.
     */
    override fun invoke(): Any? {
        return when (selector) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
