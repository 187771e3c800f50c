// Stand-in for the downloadable-fonts callback (see typefaces.FontResult).
package fontcallbacks

import android.graphics.Typeface

interface FontCallback {
    fun onTypefaceRetrieved(typeface: Typeface?)
    fun onTypefaceRequestFailed(reason: Int)
}
