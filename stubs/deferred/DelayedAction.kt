// Stand-in for library internals that the merged class app.runnables.DispatchTask names in a kind the
// app never constructs (an activity-result dispatcher's deferred call): runs the invoker.
package deferred

fun interface Invoker {
    fun invoke(context: Any?)
}

class DelayedAction(private val kind: Int, private val invoker: Invoker, private val context: Any?) : Runnable {
    override fun run() = invoker.invoke(context)
}
