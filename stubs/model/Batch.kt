// Stand-in for the Firebase data-transport library's request batch and server reply (not served),
// reached by transport.CctTransportBackendAdapter.
package model

import java.io.BufferedReader

/** The events of one request. */
class BatchRequest(val events: List<Any?>)

/** The server's reply; only the wait before the next request is read. */
class ServerResponse(val waitMillis: Long) {
    companion object {
        @JvmStatic
        fun parse(reader: BufferedReader): ServerResponse {
            val json = com.google.gson.JsonParser.parseReader(reader).asJsonObject
            val wait = json.get("nextRequestWaitMillis")
            return ServerResponse(if (wait != null && !wait.isJsonNull) wait.asLong else 0L)
        }
    }
}
