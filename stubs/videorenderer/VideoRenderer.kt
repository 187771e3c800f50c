// Stand-ins for the media player's video renderer and its builder (no player engine is rebuilt
// here): only the members that app.integration.TaggedHolder's renderer branch touches.
package videorenderer

import android.content.Context
import android.os.Handler
import playback.Renderer
import playback.RendererListener

class VideoRendererBuilder(val context: Context) {
    var selector: Any? = null
    var joiningTimeMs = 0L
    var eventHandler: Handler? = null
    var eventListener: RendererListener? = null
    var maxDroppedFrames = 0
    var built = false
}

/**
 * Renders nothing, while the player's video renderer decodes frames onto its surface.
 */
class VideoRenderer(val builder: VideoRendererBuilder) : Renderer
