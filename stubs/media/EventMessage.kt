// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media session's event message).
package media

class EventMessage(@JvmField val what: Int, @JvmField val data: Any?)
