// Stand-in for a gRPC client stream's message serializer (gRPC is not served), named by the merged
// class app.auth.ui.AuthTabsBinder.
package app.serialization

import app.message.PayloadMessage
import java.io.IOException

object PayloadSerializer {
    @JvmStatic
    @Throws(IOException::class)
    fun serialize(message: PayloadMessage): ByteArray = message.bytes.copyOf()
}
