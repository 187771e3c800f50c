// Stand-ins for the analytics SDK's session internals (not served): only what DelegateHolder calls.
package analytics

import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

interface TimeSource {
    fun currentTimeMillis(): Long
}

class SessionStorage {
    val startSessionFlag = AtomicBoolean()
    val lastActiveTime = AtomicLong()
    val sessionId = AtomicLong()
    val rolloutValue = AtomicReference<String?>()
    fun isSessionExpired(timeMillis: Long): Boolean = false
}

class LogChannel {
    fun log(message: String) {}
    fun logWithValue(value: Any?, message: String) {}
}

class SessionLogger {
    val verbose = LogChannel()
}

class SessionEvents {
    fun setUserProperty(timeMillis: Long, value: Any?, origin: String, name: String) {}
    fun logEvent(origin: String, name: String, params: Bundle, timeMillis: Long) {}
}

class SessionHelper {
    fun onSessionTimeout() {}
}

class AnalyticsService {
    val storage = SessionStorage()
    val logger = SessionLogger()
    val events = SessionEvents()
    fun sessionHelper() = SessionHelper()
    fun isEnabled(): Boolean = false

    companion object {
        @JvmStatic fun requireStorage(storage: Any?) {}
        @JvmStatic fun requireLogger(logger: Any?) {}
        @JvmStatic fun requireEvents(events: Any?) {}
    }
}

class SessionController(val service: Any?) {
    fun checkOnWorkerThread() {}
    fun checkInitialized() {}
}
