// Stand-ins for the downloadable-fonts delivery runnables (see fonts.FontResult).
package support

import android.content.Context
import android.graphics.Typeface
import fontcallbacks.FontCallback

class TypefaceRunnable(val kind: Int, val callback: FontCallback, val typeface: Typeface?) : Runnable {
    override fun run() = callback.onTypefaceRetrieved(typeface)
}

/** Stand-in for the media player's audio capabilities watcher settings. */
class WatcherConfig(val context: Context?) {
    var receiver: Any? = null
    var offloadLookup: Any? = null
    var offloadProvider: Any? = null
}
