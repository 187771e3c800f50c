// Stand-in for a media library's audio-capabilities reader (not served), reached by
// MultiplexReceiver (kind 4) when the HDMI audio plug broadcast arrives.
package r2

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import i2.PlaybackAttributes

/** What the output can play: the encodings it reports and its channel count. */
class AudioSupportInfo(val encodings: IntArray, val maxChannelCount: Int)

object AudioSupport {
    /** Reads the encodings and channel count from an HDMI plug broadcast; plain stereo PCM without one. */
    @JvmStatic
    fun resolve(context: Context?, intent: Intent?, attributes: PlaybackAttributes?, device: AudioDeviceInfo?): AudioSupportInfo {
        val plugged = intent?.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1
        val encodings = if (plugged) intent?.getIntArrayExtra("android.media.extra.ENCODINGS") else null
        val channels = if (plugged) intent?.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 2) ?: 2 else 2
        return AudioSupportInfo(encodings ?: intArrayOf(2), channels)
    }
}
