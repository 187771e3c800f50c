// Stand-in for a realtime client's web-socket error (not served), reached by app.anim.TaskRunnable.
package websocket

class WebSocketException(message: String?, cause: Throwable?) : Exception(message, cause)
