package app.playback2

import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

/**
 * Mode 0 calls k(), mode 1 calls f(), and any other mode falls through to e().
 */
class ViewModelGetter(
    private val fragment: YoutubePlayerFragment,
    private val mode: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (mode) {
            0 -> fragment.l0().k()
            1 -> fragment.l0().f()
            else -> fragment.l0().e()
        }
    }
}
