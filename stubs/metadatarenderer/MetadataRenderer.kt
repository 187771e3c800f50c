// Stand-in for the media player's metadata renderer (see textrenderer.TextRenderer).
package metadatarenderer

import android.os.Looper
import playback.Renderer
import playback.RendererListener

class MetadataRenderer(val output: RendererListener, val looper: Looper) : Renderer
