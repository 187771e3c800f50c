// Stand-ins for library internals that MultiplexReceiver (kind 2) hands a broadcast to: a holder
// whose executor runs the receive task off the main thread, and that task.
package l2

import android.content.BroadcastReceiver
import android.content.Context
import java.util.concurrent.Executor

class TaskHolder(val executor: Executor)

/** The work a receiver hands to its holder's executor; kind names it. */
class ReceiveTask(val kind: Int, val receiver: BroadcastReceiver, val context: Context?) : Runnable {
    /**
     * Empty here, so the broadcast's work never runs.
     */
    override fun run() {}
}
