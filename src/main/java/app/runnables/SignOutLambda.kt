/*
 * Defers a credential sign-out outcome onto an executor: the constructor used picks kind 0 for a
 * failure or kind 1 for any other payload, and invoke wraps the callback and payload in a
 * DispatchTask of kind 0 or 2, returning Unit either way.
 */
package app.runnables

import android.util.Log
import credentials.Callback2
import java.util.concurrent.Executor
import kotlin.jvm.internal.Lambda

class SignOutLambda : Lambda<Any>, () -> Any {
    @JvmField val kind: Int
    @JvmField val callback: Callback2
    @JvmField val executor: Executor
    @JvmField val payload: Any?

    // Sign-out failure: the error is logged and forwarded to the callback
    constructor(error: Exception, executor: Executor, callback: Callback2) : super(0) {
        this.kind = 0
        this.executor = executor
        this.callback = callback
        this.payload = error
    }

    // Forwards the given payload to the callback on the executor
    constructor(executor: Executor, callback: Callback2, result: Any?) : super(0) {
        this.kind = 1
        this.executor = executor
        this.callback = callback
        this.payload = result
    }

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val e = payload as Exception
                Log.w("PlayServicesImpl", "During clear credential sign out failed with $e")
                // Only the failure path logs before posting; the callback itself runs later on the
                // executor's thread, not inside invoke.
                executor.execute(DispatchTask(0, callback, e))
                return Unit
            }
            else -> {
                executor.execute(DispatchTask(2, callback, payload))
                return Unit
            }
        }
    }
}
