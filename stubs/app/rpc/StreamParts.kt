// Stand-in for a gRPC client stream's internals (gRPC is not served), which the merged class
// app.auth.ui.AuthTabsBinder names in its unary GET stream: call options, request headers and the
// tracers told of each message.
package app.rpc

class CallOptions

class RequestHeaders

/** Told of each outbound message: its start, its sending, and its wire and uncompressed sizes. */
interface FlowControlWindow {
    fun onMessage(seqNo: Int)
    fun onMessageSent(wireSize: Long, uncompressedSize: Long, seqNo: Int)
    fun onWireSize(bytes: Long)
    fun onUncompressedSize(bytes: Long)
}
