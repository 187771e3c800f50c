// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a pooled resource).
package app.coroutines

fun interface ReleasableResource {
    fun release()
}
