// Stand-in for a plugin host that attaches a controller to an activity (library internals that
// are not served).
package plugin

import android.app.Activity

class ActivityHost(@JvmField val controller: Controller, @JvmField val activity: Activity?) {

    class Controller {
        @JvmField var session: Any? = null
        @JvmField var modeCallback: Any? = null
        @JvmField var activity: Activity? = null

        fun detachFrom(activity: Activity?) {
            if (this.activity === activity) this.activity = null
        }
    }
}
