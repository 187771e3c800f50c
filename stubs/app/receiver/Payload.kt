// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a watched value).
package app.receiver

class Payload(@JvmField val value: Any?)
