// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a response listener).
package app.media

interface EventListener {
    fun onResponse(data: Any?)
}
