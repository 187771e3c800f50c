// Stand-ins for the media player's text, metadata, motion and image renderers (no player engine is
// rebuilt here), as app.integration.TaggedHolder's renderer branch builds them.
package textrenderer

import android.os.Looper
import playback.Renderer
import playback.RendererListener

/**
 * Holds its arguments only, while the player's TextRenderer decodes subtitle samples and sends
 * cues to its output.
 */
class TextRenderer(val output: RendererListener, val looper: Looper) : Renderer
