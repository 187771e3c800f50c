// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media session's connection and message queue).
package session

import media.EventMessage

class ConnectionRequest

class MessageQueue

class ResultCallback(@JvmField val message: EventMessage)
