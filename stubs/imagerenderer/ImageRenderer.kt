// Stand-in for the media player's image renderer (see textrenderer.TextRenderer).
package imagerenderer

import playback.Renderer

class ImageRenderer(val decoderFactory: Any?) : Renderer
