// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a response event).
package responses

class ResponseEvent(@JvmField val data: Any?)
