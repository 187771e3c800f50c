// Stand-in for the crash reporter's analytics event callback (Crashlytics is not rebuilt here).
package crashevents

import android.os.Bundle

interface EventCallback {
    fun onEvent(id: Int, bundle: Bundle)
}
