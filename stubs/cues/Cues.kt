// Stand-ins for a media library's subtitle cue types (internal).
package cues

import android.graphics.Bitmap

class CueEntry(val text: CharSequence?, val bitmap: Bitmap?)

class CueBuilder {
    var text: CharSequence? = null
    var bitmap: Bitmap? = null
    fun build(): CueEntry = CueEntry(text, bitmap)
}
