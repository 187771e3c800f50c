// Stand-in for the media player's context-bound parts (codec selector, image decoder factory):
// it keeps the context and the kind that app.integration.TaggedHolder gives it.
package components

class ContextComponent(val context: Any?, val kind: Int)
