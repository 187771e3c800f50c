// Stand-in for a gRPC subchannel's follow-up task (not served), reached by app.anim.TaskRunnable.
package tasks

/** A task run for its owner; kind names it. */
class IndexedTask(@JvmField val owner: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}
