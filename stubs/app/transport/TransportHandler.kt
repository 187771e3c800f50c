// Stand-in for a gRPC client transport's stream handler (gRPC is not served), named by the merged
// class app.auth.ui.AuthTabsBinder: a unary GET sends its headers with the serialized payload.
package app.transport

import app.dispatch6.ChannelCall
import app.rpc.RequestHeaders

class TransportHandler : ChannelCall() {
    @JvmField val callScope = CallScope()

    class CallScope {
        @JvmField var sent: Pair<RequestHeaders?, ByteArray?>? = null

        fun writeHeaders(headers: RequestHeaders?, payload: ByteArray?) {
            sent = headers to payload
        }
    }
}
