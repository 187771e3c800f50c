// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a query's result snapshot).
package snapshots

class QueryResult(@JvmField val data: Any?)
