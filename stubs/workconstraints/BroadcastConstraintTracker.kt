// Stand-in for WorkManager's broadcast-driven constraint trackers (charging, battery, storage),
// whose internals MultiplexReceiver (kind 0) reaches: subKind picks the watched pair of actions and
// emit records the latest state.
package workconstraints

class BroadcastConstraintTracker(val subKind: Int) {
    @Volatile
    var state: Boolean? = null
        private set

    fun emit(value: Boolean) {
        state = value
    }
}
