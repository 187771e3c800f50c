// Stand-ins for an analytics uploader's callbacks (library internals that are not served): the
// members app/messaging/NotificationHelper.kt calls.
package analytics

interface UploadCallback {
    fun onResult(statusCode: Int, error: Throwable?, responseBody: ByteArray?)
}

interface RequestTracker {
    fun onRequestComplete(method: String?, statusCode: Int, error: Throwable?, responseBody: ByteArray?, requestHeaders: Map<*, *>?)
}

/** A function taking its arguments as one array. */
interface VarargFunction {
    fun apply(args: Array<Any?>): Any?
}
