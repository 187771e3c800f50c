// Stand-in for a gRPC client's call status, connection states, addresses and serializing
// executor (not served), reached by the merged class app.anim.TaskRunnable.
package rpc

import handles.Handle
import java.net.SocketAddress
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** A call's outcome: a code and its description. */
class CallStatus(@JvmField val code: Int, @JvmField val description: String?) {
    fun withDescription(description: String?) = CallStatus(code, description)

    companion object {
        @JvmField
        val UNAVAILABLE = CallStatus(14, null)
    }
}

enum class ConnectionState { CONNECTING, READY, TRANSIENT_FAILURE, IDLE, SHUTDOWN }

class Metadata

class CallInfo

class StreamEvent

class StreamState

/** An address reached through a proxy. */
class ProxiedAddress(@JvmField val address: SocketAddress)

/** One group of addresses tried together. */
class AddressGroup(@JvmField val addresses: List<SocketAddress>) {
    constructor(proxied: ProxiedAddress) : this(listOf(proxied.address))
}

class ResolvedAddresses(@JvmField val attributes: Any?, @JvmField val groups: List<*>)

/** Runs tasks in order, one at a time, on the thread that drains it. */
class SyncContext {
    private val queue = java.util.ArrayDeque<Runnable>()

    fun execute(task: Runnable) {
        synchronized(queue) { queue.add(task) }
        drain()
    }

    fun drain() {
        while (true) {
            val next = synchronized(queue) { queue.poll() } ?: return
            next.run()
        }
    }

    fun schedule(task: Runnable, delay: Long, unit: TimeUnit, executor: ScheduledExecutorService): Handle {
        val handle = Handle(this)
        executor.schedule({ if (!handle.cancelled) execute(task) }, delay, unit)
        return handle
    }
}

class Attributes
