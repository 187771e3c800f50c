// Stand-in for a loader library's loader internals (not public), reached by app.anim.TaskRunnable
// (kind 3): its current and cancelling tasks and its result holder.
package loader

import androidx.lifecycle.MutableLiveData
import loading.LoadTask

class TaskLoader {
    @JvmField var task: LoadTask? = null
    @JvmField var cancellingTask: LoadTask? = null
    @JvmField var abandoned = false
    @JvmField var resultHolder: MutableLiveData<Any?>? = null
    @JvmField var pendingStarts = 0

    /**
     * Only counts calls here; no task is started.
     */
    fun executePendingTask() {
        pendingStarts++
    }
}
