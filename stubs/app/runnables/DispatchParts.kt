// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs: a value supplier, a connection holder and a completion.
package app.runnables

fun interface ResultSupplier<T> {
    fun call(): T
}

class ConnectionHolder(@JvmField val channel: Any?)

fun interface Completion {
    fun complete()
}
