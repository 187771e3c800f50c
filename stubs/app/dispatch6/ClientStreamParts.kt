// Stand-in for a gRPC client stream's interfaces (gRPC is not served), which the merged class
// app.auth.ui.AuthTabsBinder implements and names: the stream, its call and its tracers.
package app.dispatch6

import app.message.PayloadMessage
import app.rpc.CallOptions
import app.rpc.FlowControlWindow

interface RequestSink {
    fun withOptions(options: CallOptions): RequestSink
    fun isClosed(): Boolean
    fun windowUpdate(transitionState: Int)
    fun flush()
    fun writePayload(bufferMessage: PayloadMessage)
    fun close()
}

open class ChannelCall

class StreamHeaders(@JvmField val windows: Array<FlowControlWindow>)
