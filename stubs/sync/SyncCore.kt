// Stand-ins for a realtime database's connection internals (the database library is not served;
// the stand-in database in stubs/com/google/firebase/database has no connection): the members
// app/messaging/NotificationHelper.kt calls.
package sync

import android.util.Log

interface TokenListener {
    fun onTokenChanged(str: String?)
}

class SyncLogger(private val tag: String) {
    fun debug(message: String, error: Throwable?) {
        Log.d(tag, message, error)
    }
}

class SyncConnection {
    @JvmField val logger = SyncLogger("Connection")
    @JvmField var appCheckToken: String? = null
    @JvmField var connected = false
    @JvmField val sent = ArrayList<String>()

    fun isConnected(): Boolean = connected

    fun sendAppCheckToken(restoreState: Boolean) {
        sendAction("appcheck", restoreState, mapOf("token" to appCheckToken), null)
    }

    /**
     * Only records the action name, ignoring data and callback; the database client sends the
     * request to its server.
     */
    fun sendAction(action: String, restoreState: Boolean, data: Map<String, Any?>, callback: Any?) {
        sent.add(action)
    }
}

class SyncCore {
    @JvmField val logger = SyncLogger("SyncCore")
    @JvmField val connection = SyncConnection()
}
