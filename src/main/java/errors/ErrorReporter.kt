/*
 * Two static helpers: one logs a message at error level under a fixed tag, and the other always
 * throws NullPointerException carrying the message.
 */
package errors

import android.util.Log

/** Reports faults that the app notices (such as a view missing from a layout) to the log. */
object ErrorReporter {
    @JvmStatic
    fun report(message: String) {
        Log.e("ObraTix", message)
    }

    /** Throws for a fault that leaves nothing to go on, such as a required view missing. */
    @JvmStatic
    fun fail(message: String): Nothing = throw NullPointerException(message)
}
