// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a media controller's channel).
package app.dispatch

import listeners.ListenerEvent

open class Channel(@JvmField val provider: Any?) {
    open fun handleEvent(event: ListenerEvent, code: Int) {
    }
}
