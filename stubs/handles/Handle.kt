// Stand-in for a gRPC client's scheduled-task handle (not served), reached by app.anim.TaskRunnable.
package handles

/** A scheduled task that can be cancelled; owner is what scheduled it. */
class Handle(@JvmField val owner: Any?) {
    @Volatile
    var cancelled = false
        private set

    fun cancel() {
        cancelled = true
    }
}
