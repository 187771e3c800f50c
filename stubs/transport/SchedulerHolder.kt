// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (an event transport's uploader).
package transport

import priority.Priority

interface TaskFactory {
    fun withPriority(priority: Priority): Any?
}

class SchedulerHolder(@JvmField val uploader: Uploader) {
    fun interface Uploader {
        fun upload(task: Any?, attempt: Int)
    }

    companion object {
        private val instance = SchedulerHolder { _, _ -> }

        @JvmStatic
        fun getInstance() = instance
    }
}
