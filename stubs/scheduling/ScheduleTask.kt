// Stand-in for WorkManager's delayed-work tracker internals, reached by the merged class
// app.anim.TaskRunnable (kind 5): the scheduler it hands due work to and its log tag.
package scheduling

class ScheduleTask(@JvmField val scheduler: androidx.work.impl.Scheduler) {
    companion object {
        @JvmField
        val logTag = 0
    }
}
