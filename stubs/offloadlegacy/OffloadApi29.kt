// Stand-in for the media player's offload query on API 29 and 30: offload is never used here.
package offloadlegacy

import android.media.AudioAttributes
import android.media.AudioFormat
import audiorenderer.OffloadSupport

object OffloadApi29 {
    @JvmStatic
    fun query(format: AudioFormat, attributes: AudioAttributes, variableRate: Boolean): OffloadSupport = OffloadSupport.UNSUPPORTED
}
