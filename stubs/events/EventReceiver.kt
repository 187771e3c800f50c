// Stand-in for the crash reporter's analytics event receiver (Crashlytics is not rebuilt here).
package events

import android.os.Bundle

interface EventReceiver {
    fun record(name: String, params: Bundle)
}
