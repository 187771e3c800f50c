// Stand-in for a library listener that MultiplexReceiver (kind 1) tells of a change.
package app.host

fun interface ChangeListener {
    fun onChange()
}
