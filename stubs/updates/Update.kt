// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (an update event).
package updates

class Update(@JvmField val data: Any?)
