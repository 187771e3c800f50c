// Stand-in for an activity-recreation helper's internals (not public), reached by the merged class
// app.anim.TaskRunnable (kinds 8 to 10): the lifecycle callbacks that note the recreating activity
// and the framework's stop methods, looked up by reflection (absent here).
package recreate

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.reflect.Method

open class RecreationCallbacks : Application.ActivityLifecycleCallbacks {
    @JvmField var recreatingActivity: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

object Recreator {
    @JvmField
    var performStopActivity3Params: Method? = null

    @JvmField
    var performStopActivity2Params: Method? = null
}
