// Stand-ins for the media player's audio renderer and sink internals (no player engine is rebuilt
// here): only the members that app.integration.TaggedHolder's renderer branch touches.
package audiorenderer

import android.content.Context
import android.os.Handler
import audiocore.AudioStage
import playback.Renderer
import playback.RendererListener

class SilenceSkipper : AudioStage()

class OffloadSupport {
    companion object {
        @JvmField val UNSUPPORTED = OffloadSupport()
    }
}

class OffloadProvider {
    companion object {
        @JvmField val DEFAULT = OffloadProvider()
    }
}

class CapabilitiesWatcher(val config: Any?)

/** The audio sink's builder: each part can be set once before the sink is built. */
class AudioSinkBuilder(val context: Context) {
    var built = false
    var processorChain: Any? = null
    var offloadProvider: Any? = null
    var capabilitiesWatcher: Any? = null
    var offloadLookup: Any? = null
}

class AudioSink(val builder: AudioSinkBuilder)

class AudioRenderer(
    val context: Context, val selector: Any?, val eventHandler: Handler, val listener: RendererListener, val sink: AudioSink
) : Renderer
