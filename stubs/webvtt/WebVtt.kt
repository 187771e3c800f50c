// Stand-ins for a media library's WebVTT cue parsing (internal).
package webvtt

import cues.CueBuilder

class CueInfoBuilder {
    var text: CharSequence? = null
    fun toBuilder(): CueBuilder = CueBuilder().also { it.text = text }
}

object CueTextParser {
    @JvmField val HEADER_PATTERN: Any? = null
    @JvmStatic fun parseSettings(settings: String, info: CueInfoBuilder) {}
    /**
     * Returns the text as is, while the media library's WebVTT parser turns cue markup into styled
     * spans.
     */
    @JvmStatic fun parseText(id: String?, text: String, styles: List<*>): CharSequence = text
}
