// Stand-in for the media player's offload query on API 31 and later: offload is never used here.
package offloadquery

import android.media.AudioAttributes
import android.media.AudioFormat
import audiorenderer.OffloadSupport

object OffloadApi31 {
    @JvmStatic
    fun query(format: AudioFormat, attributes: AudioAttributes, variableRate: Boolean): OffloadSupport = OffloadSupport.UNSUPPORTED
}
