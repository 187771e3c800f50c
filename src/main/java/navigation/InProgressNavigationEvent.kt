/*
 * Holds the latest navigation event for an in-progress state, with a fixed direction of -1 that
 * affects only the hash and the text form.
 */
package navigation

import state.NavHelper

internal class InProgressNavigationEvent(val latestEvent: NavigationEvent) : NavHelper() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality depends only on the latest event, so equal instances also get equal hashes.
        if (other !is InProgressNavigationEvent) return false
        return latestEvent == other.latestEvent
    }

    override fun hashCode(): Int {
        // The direction is always -1, contributing 31 * -1.
        return latestEvent.hashCode() - 31
    }

    override fun toString(): String {
        return "InProgress(latestEvent=$latestEvent, direction=" +
            (-1) +
            ")"
    }
}
