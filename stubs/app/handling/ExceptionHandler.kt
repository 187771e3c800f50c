// Stand-in for a gRPC client stream's failure handling (gRPC is not served), named by the merged
// class app.auth.ui.AuthTabsBinder: a failed serialization is logged.
package app.handling

import android.util.Log

object ExceptionHandler {
    @JvmStatic
    fun handle(e: Exception) {
        Log.w("ClientStream", "Failed to serialize the request", e)
    }
}
