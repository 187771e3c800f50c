// Stand-in for a realtime client's web-socket connection internals (not served), reached by the
// merged class app.anim.TaskRunnable (kinds 11 to 13): frame counting, keep-alive and closing.
package socket

class SocketLogger {
    fun debug(message: String, error: Throwable?) {
        android.util.Log.d("WebSocket", message, error)
    }
}

/** Collects the frames of one multi-frame message. */
class FrameReader(val expected: Int) {
    val frames = ArrayList<String>()
}

class SocketConnection {
    @JvmField var closed = false
    @JvmField var frameReader: FrameReader? = null
    @JvmField val logger = SocketLogger()
    @JvmField var keepAliveResets = 0

    fun resetKeepAlive() {
        // Only counts here; the real client schedules a keep-alive ping.
        keepAliveResets++
    }

    fun handleNewFrameCount(count: Int) {
        frameReader = FrameReader(count)
    }

    fun appendFrame(frame: String) {
        val reader = frameReader ?: return
        reader.frames.add(frame)
        // A completed message is dropped here, where the real client parses it and passes it on.
        if (reader.frames.size >= reader.expected) frameReader = null
    }

    companion object {
        @JvmStatic
        fun onClosed(connection: SocketConnection) {
            connection.closed = true
        }
    }
}

fun interface PendingAction {
    fun run()
}
