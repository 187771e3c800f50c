// Stand-in for a text library's typeface callback (internals that are not served).
package typefaces

import android.graphics.Typeface

interface FontCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)
}
