// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media session's connection and player internals).
package player

import media.EventMessage
import tokens.SessionToken

class ConnectionProvider(@JvmField val listener: EventSink) {
    fun interface EventSink {
        fun onEvent(message: EventMessage)
    }
}

class ServiceHolder(@JvmField val components: Components) {
    class Components(@JvmField val player: PlayerParts)

    class PlayerParts(@JvmField val requestHandler: Any?, @JvmField val eventQueue: EventQueue, @JvmField val core: Core) {
        /** A player flag that is told to the event queue when it changes. */
        @JvmField var flag: Boolean = false
    }

    interface EventQueue {
        fun send(what: Int, message: Any?)
    }

    interface Core {
        val state: State
        fun createSession(token: SessionToken?): Any?
        fun dispatch(session: Any?, code: Int, action: actions.Action<Any?>)
    }

    class State(@JvmField val current: Any?)
}
