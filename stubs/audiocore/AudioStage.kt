// Stand-ins for the media player's audio pipeline internals (no player engine is rebuilt here):
// only the members that app.integration.TaggedHolder's renderer branch touches.
package audiocore

import android.content.Context
import android.media.AudioManager
import java.nio.ByteBuffer

open class AudioStage {
    companion object {
        @JvmField val EMPTY_BUFFER: ByteBuffer = ByteBuffer.allocate(0)
    }
}

class SpeedProcessor : AudioStage() {
    var speed = 1.0f
    var pitch = 1.0f
    /**
     * These start null here, while the player's speed processor starts formats at NOT_SET and
     * buffers at EMPTY_BUFFER.
     */
    var pendingInputFormat: StreamFormat? = null
    var pendingOutputFormat: StreamFormat? = null
    var inputFormat: StreamFormat? = null
    var outputFormat: StreamFormat? = null
    var buffer: ByteBuffer? = null
    var outputBuffer: ByteBuffer? = null
    var pendingOutputSampleRate = -1
}

class StreamFormat {
    companion object {
        @JvmField val NOT_SET = StreamFormat()
    }
}

object Platform {
    @JvmStatic
    fun audioManager(context: Context): AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
