// Stand-in for a realtime client's reconnect scheduler (not served), reached by app.anim.TaskRunnable.
package retry

/** A scheduled reconnect; scheduledRetry is the pending one. */
class RetryScheduler {
    @JvmField var scheduledRetry: Any? = null
}
