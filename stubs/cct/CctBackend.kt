// Stand-in for the Firebase data-transport library's CCT backend (not served), reached by the merged
// class transport.CctTransportBackendAdapter: the backend's settings and the result of one send.
package cct

import java.net.URL

/** The backend: how long a reply may take and the encoder for request bodies. */
class CctBackend(val readTimeout: Int, val dataEncoder: EncoderHolder)

class EncoderHolder(val config: Any)

/** The result of one send: HTTP code, where a redirect points, and the wait before the next send. */
class CctResponse(val code: Int, val redirectUrl: URL?, val nextRequestWaitMillis: Long)
