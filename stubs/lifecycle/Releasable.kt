// Stand-ins for a plugin's activity lifecycle hooks (library internals that are not served).
package lifecycle

import android.util.Log

interface Releasable {
    fun releaseActivity()
}

object Tracing {
    @JvmStatic
    fun mark() {
        Log.v("Tracing", "mark")
    }
}
