// Stand-ins for the media player's format and attribute types (no player engine is rebuilt here):
// only the members that app.integration.TaggedHolder reads.
package mediacore

import android.media.AudioAttributes
import android.util.SparseBooleanArray

class TrackFormat(
    val sampleRate: Int = -1, val sampleMimeType: String? = null, val codecs: String? = null, val channelCount: Int = -1
)

class AudioAttributesInfo {
    fun toPlatform(): AudioAttributes = AudioAttributes.Builder().build()
}

class FlagSet(@JvmField val flags: SparseBooleanArray)

object MimeLookup {
    /** 0: the mime type has no encoding here. */
    @JvmStatic
    fun encodingOf(mimeType: String?, codecs: String?): Int = 0
}
