// Stand-in for the media player's camera-motion renderer (see textrenderer.TextRenderer).
package motionrenderer

import playback.Renderer

class MotionRenderer : Renderer
