/*
 * Writes at error level, with the message and the detail joined directly with no separator.
 */
package logging

import android.util.Log

/** Logs a failure that the caller goes on from: the message, then the exception's detail. */
object Logs {
    @JvmStatic
    fun error(message: String, detail: String?, tag: String) {
        Log.e(tag, message + detail)
    }
}
