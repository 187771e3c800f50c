// Stand-in for a loader library's background-load task (not public), reached by
// app.anim.TaskRunnable (kind 3).
package loading

import loader.TaskLoader
import java.util.concurrent.atomic.AtomicBoolean

class LoadTask(@JvmField val loader: TaskLoader) {
    @JvmField val cancelled = AtomicBoolean(false)
    @JvmField var status = 0
}
