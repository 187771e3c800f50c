package playerstate

import android.os.Handler

/*
 * Stand-in for a media library's internal player-state holder, its handler wrapper and the
 * update it posts (PlaybackStateTask's library branch only). Just the members that branch calls.
 */

/** Holds the current state and the wrapper of the handler that listeners are told on. */
class StateHolder(var state: Any?, val handler: HandlerWrapper) {
    var lastPublished: Any? = null
}

/** Posts to one handler. */
class HandlerWrapper(val handler: Handler) {
    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}

/** Publishes a new state to its holder when run. */
class StateUpdate(val holder: StateHolder, val state: Any?, val kind: Int) : Runnable {
    override fun run() {
        holder.lastPublished = state
    }
}
