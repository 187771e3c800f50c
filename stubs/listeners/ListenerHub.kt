// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (an update listener registry).
package listeners

import updates.Update

interface Listener {
    fun onUpdate(update: Update, initial: Boolean)
}

class ListenerEvent(@JvmField val data: Any?)

class ListenerHub {
    @JvmField val lock = Any()
    @JvmField val listeners = ArrayList<Listener>()
}
