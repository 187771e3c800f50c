// Stand-in for the downloadable-fonts failure runnable (see fonts.FontResult).
package callbacks

import fontcallbacks.FontCallback

class FailureRunnable(val callback: FontCallback, val status: Int, val kind: Int) : Runnable {
    override fun run() = callback.onTypefaceRequestFailed(status)
}
