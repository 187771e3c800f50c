// Stand-in for Google Sign-In's internal logger (not public API), named by the merged class
// app.util.AppUtils.
package logs

import android.util.Log

class TaggedLogger(@JvmField val tag: String) {
    fun debug(message: String) {
        Log.d(tag, message)
    }
}
