/*
 * A zero-argument function that returns, by mode, the hosting activity's ViewModelStore (0), its
 * default creation extras (1) or its default factory (any other). requireActivity throws if the
 * fragment is not attached.
 */
package app.playlist.nowplaying

import kotlin.jvm.internal.Lambda
import me.obratix.obratix.ui.floatingPlayer.playerOne.nowPlayingAndRelatedVideos.NowPlayingPlaylistFragment

class NowPlayingProvider(val fragment: NowPlayingPlaylistFragment, val mode: Int) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> fragment.requireActivity().viewModelStore
        1 -> fragment.requireActivity().defaultViewModelCreationExtras
        else -> fragment.requireActivity().defaultViewModelProviderFactory
    }
}
