// Stand-in for an HTTP client library's failure callback (internals of an analytics uploader that
// is not served); only the member app/messaging/NotificationHelper.kt implements.
package network

interface RequestCallback {
    fun onFailure(method: String?, statusCode: Int, error: Throwable?, responseBody: ByteArray?, requestHeaders: Map<*, *>?)
}
