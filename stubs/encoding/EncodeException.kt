// Stand-in for the Firebase data-transport library's encoding error (not served), reached by
// transport.CctTransportBackendAdapter.
package encoding

class EncodeException(message: String) : java.io.IOException(message)
