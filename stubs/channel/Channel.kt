// Stand-in for a gRPC client's channel internals (not served) that the merged class
// app.anim.TaskRunnable reaches: the DNS resolver, the subchannel and its transports, pending calls,
// listener bridges and the channel's call parking. Just the members those branches use.
package channel

import addressing.AddressIndex
import handles.Handle
import proto.ProtoMessage
import rpc.CallInfo
import rpc.CallStatus
import rpc.ConnectionState
import rpc.Metadata
import rpc.ProxiedAddress
import rpc.AddressGroup
import rpc.ResolutionResult
import rpc.StreamEvent
import rpc.StreamState
import rpc.SyncContext
import state.StateUpdate
import streams.MessageProducer
import java.net.InetSocketAddress
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference
import java.util.logging.Logger

fun interface ProxyDetector {
    fun proxyFor(address: InetSocketAddress): ProxiedAddress?
}

class DnsResolver(
    @JvmField val host: String,
    @JvmField val port: Int,
    @JvmField val syncContext: SyncContext,
    @JvmField val proxyDetector: ProxyDetector
) {
    /** Looks the host up; the result's addresses hold one group per resolved address. */
    @Throws(java.io.IOException::class)
    fun resolveAll(): ResolutionResult {
        // The proxy detector is never asked here, unlike gRPC's DNS resolver, which first asks it
        // about the host and port and skips the lookup when a proxy is given.
        val addresses = java.net.InetAddress.getAllByName(host).map { AddressGroup(listOf(InetSocketAddress(it, port))) }
        return ResolutionResult(null, addresses, null)
    }

    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(DnsResolver::class.java.name)
    }
}

open class ManagedTransport {
    @Volatile
    var shutdownStatus: CallStatus? = null

    fun shutdown(status: CallStatus) {
        shutdownStatus = status
    }
}

class ConnectionTransport : ManagedTransport()

class StateHolder(@JvmField var state: ConnectionState)

class Subchannel(
    @JvmField var addressGroups: List<*>,
    @JvmField val syncContext: SyncContext,
    @JvmField val scheduledExecutor: ScheduledExecutorService
) {
    @JvmField val addressIndex = AddressIndex(addressGroups)
    @JvmField val state = StateHolder(ConnectionState.IDLE)
    @JvmField var activeTransport: ConnectionTransport? = null
    @JvmField var pendingTransport: ConnectionTransport? = null
    @JvmField var shutdownDueToUpdateTask: Handle? = null
    @JvmField var shutdownDueToUpdateTransport: ManagedTransport? = null
    @JvmField var shutdownReason: CallStatus? = null
    @JvmField val transports: MutableCollection<ConnectionTransport> = ArrayList()
    @JvmField var reconnectTask: Handle? = null
    @JvmField var reconnectPolicy: Any? = null

    companion object {
        @JvmStatic
        fun gotoNonErrorState(subchannel: Subchannel, state: ConnectionState) {
            // Only the state changes here, while gRPC's subchannel also tells its listener of the
            // new state.
            subchannel.state.state = state
        }

        @JvmStatic
        fun startNewTransport(subchannel: Subchannel) {
            // The transport is only recorded and never started, unlike gRPC's subchannel, which
            // starts it.
            val transport = ConnectionTransport()
            subchannel.pendingTransport = transport
            subchannel.transports.add(transport)
            subchannel.state.state = ConnectionState.CONNECTING
        }
    }
}

/** The subchannel's follow-up task; kind names it. */
class SubchannelTask(@JvmField val subchannel: Subchannel, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}

/** Reports that a resolution attempt ended; kind names the report. */
class ResolverTask(@JvmField val kind: Int, @JvmField val task: Any?, @JvmField val succeeded: Boolean) : Runnable {
    override fun run() {}
}

interface ClientListener {
    fun onClose(code: Int, description: String?)
    fun onMessage(message: ProtoMessage)
    fun onHeaders(headers: Metadata) {}
}

class PendingCall(@JvmField val listener: ClientListener) {
    @Volatile
    var reprocessed = false

    fun reprocess() {
        reprocessed = true
    }
}

class CallListenerBridge(@JvmField val listener: CallListener)

interface CallListener {
    fun onHeaders(headers: Metadata)
    fun onMessage(message: Any?)
}

interface StreamDelegate {
    fun handleCallInfo(info: CallInfo)
    fun handleStreamEvent(event: StreamEvent)
    fun handleStreamState(state: StreamState)
    fun handleStateUpdate(update: StateUpdate)
    fun handleStatus(status: CallStatus)
}

class StreamListenerBridge(@JvmField val delegate: StreamDelegate)

interface TransportDelegate {
    fun messagesAvailable(producer: MessageProducer)
    fun headersRead(headers: Metadata)
}

class TransportListenerBridge(@JvmField val delegate: TransportDelegate)

class StreamController {
    @Volatile
    var closedWith: CallStatus? = null

    fun closeWith(status: CallStatus) {
        closedWith = status
    }
}

class InUseAggregator {
    private val inUse = HashSet<Any>()

    fun updateInUse(marker: Any, used: Boolean) {
        // Only the set is kept here, while gRPC's aggregator also runs its in-use and not-in-use
        // handlers when the set turns non-empty or empty.
        if (used) inUse.add(marker) else inUse.remove(marker)
    }
}

class ChannelImpl {
    @JvmField var pendingCalls: LinkedHashSet<PendingCall>? = null
    @JvmField val inUseAggregator = InUseAggregator()
    @JvmField val pendingCallsMarker = Any()

    companion object {
        @JvmField
        val INITIAL_SELECTOR = Any()
    }
}

class ChannelCore(@JvmField val owner: ChannelImpl) {
    @JvmField val configSelector = AtomicReference<Any>(ChannelImpl.INITIAL_SELECTOR)
}
