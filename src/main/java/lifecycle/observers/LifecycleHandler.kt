/*
 * Routes lifecycle events to one of three targets, chosen by kind. Kind 0 sets a start flag on a
 * StartStopTracker. Kind 1 completes a pending navigation transition when a fragment is destroyed.
 * Any other kind copies the host lifecycle state into a navigation controller and its back stack
 * entries. The target is cast without a check, so it must match kind.
 */
package lifecycle.observers

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.internal.NavControllerImpl

class LifecycleHandler(val kind: Int, val target: Any) : LifecycleEventObserver {
    override fun onStateChanged(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val startStopTracker = target as StartStopTracker
                // Only ON_START and ON_STOP change the flag, and other events leave it as it is.
                if (event == Lifecycle.Event.ON_START) {
                    startStopTracker.isStarted = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    startStopTracker.isStarted = false
                }
            }
            1 -> {
                val navigator = target as FragmentNavigator
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The owner is cast to Fragment, so kind 1 must only observe fragment
                    // lifecycles. The fragment's tag is compared with the entry ids.
                    val fragment = lifecycleOwner as Fragment
                    // the last entry in transition that belongs to the destroyed fragment
                    val entry = navigator.state.transitionsInProgress.value.lastOrNull { it.id == fragment.tag }
                    if (entry != null) {
                        if (FragmentNavigator.isLoggingEnabled()) {
                            entry.toString()
                            lifecycleOwner.toString()
                        }
                        // Marking the entry complete closes the transition that belonged to the
                        // destroyed fragment.
                        navigator.state.markTransitionComplete(entry)
                    }
                }
            }
            else -> {
                val navController = target as NavControllerImpl
                navController.hostLifecycleState = event.targetState
                // The host state is stored even when no graph is set, but back stack entries are
                // only updated once a graph exists.
                if (navController.graph != null) {
                    // Looping over a copy keeps the iteration stable if updating an entry changes
                    // the back queue.
                    for (entry in navController.backQueue.toMutableList()) {
                        val impl = entry.impl
                        // The entry and its impl both receive the new target state before
                        // updateState runs.
                        impl.entry.hostLifecycleState = event.targetState
                        impl.hostLifecycleState = event.targetState
                        impl.updateState()
                    }
                }
            }
        }
    }
}
