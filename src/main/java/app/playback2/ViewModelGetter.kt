package app.playback2

import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * Supplies the activity's view model parts: mode 0 the store, mode 1 the factory, and any other
 * mode the creation extras.
 */
class ViewModelGetter(
    private val fragment: YoutubePlayerFragment,
    private val mode: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelProviderFactory
            else -> fragment.requireActivity().defaultViewModelCreationExtras
        }
    }
}
