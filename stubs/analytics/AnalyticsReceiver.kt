// Stand-in for the crash reporter's breadcrumb receiver (Crashlytics is not rebuilt here): events
// go to the log.
package analytics

import android.os.Bundle
import android.util.Log
import events.EventReceiver

class AnalyticsReceiver : EventReceiver {
    override fun record(name: String, params: Bundle) {
        Log.d("AnalyticsReceiver", "$name $params")
    }
}
