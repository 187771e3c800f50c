// Stand-in for a gRPC client stream's message (gRPC is not served), named by the merged class
// app.auth.ui.AuthTabsBinder: the bytes of one request.
package app.message

class PayloadMessage(@JvmField val bytes: ByteArray)
