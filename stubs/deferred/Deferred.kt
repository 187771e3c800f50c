// Stand-ins for Firebase's deferred component provider and its lazy proxy (Firebase core is not
// served): a listener hears of the provider at once when it is there.
package deferred

import listeners.TaggedListener

class Deferred(val provider: Any?) {
    fun whenAvailable(listener: TaggedListener) {
        // With a null provider the listener is dropped, while Firebase calls it later, once the
        // provider arrives.
        if (provider != null) listener.onAvailable(this)
    }
}
