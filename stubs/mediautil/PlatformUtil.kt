// Stand-in for the media player's platform helpers (no player engine is rebuilt here).
package mediautil

import android.media.AudioFormat

object PlatformUtil {
    @JvmStatic
    fun minSdkFor(encoding: Int): Int = Int.MAX_VALUE

    @JvmStatic
    fun channelMask(channelCount: Int): Int = when (channelCount) {
        1 -> AudioFormat.CHANNEL_OUT_MONO
        2 -> AudioFormat.CHANNEL_OUT_STEREO
        else -> 0
    }
}
