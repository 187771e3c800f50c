// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a gRPC name resolution request).
package app.dispatch6

class RequestInfo(@JvmField val host: String?)
