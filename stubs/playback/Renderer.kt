// Stand-ins for the media player's renderer types and its state map (no player engine is rebuilt
// here): only the members that app.integration.TaggedHolder touches.
package playback

interface Renderer

interface RendererListener

class StateMap(@JvmField val values: Map<Any?, Any?>) {
    companion object {
        @JvmField val EMPTY = StateMap(emptyMap())
    }
}
