/*
 * Wraps a back-stack record, copying its fields and adding its own saved-state controller and
 * lifecycle registry. updateState does one-time setup on its first call: it attaches the registry
 * and restores savedState. Every call then passes the lower of hostLifecycleState and maxState to
 * the lifecycle registry.
 */
package app.navigation

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.q0_2
import androidx.lifecycle.t0_2
import callbacks.RecordCallback
import core.LazyValue
import core.ValuePair
import factories.InitializerFunction
import navigation.BackStackRecord
import registry.StateRegistryImpl
import savedstate.StateController

class NavBackStackEntry(
    @JvmField val entry: BackStackRecord
) {
    @JvmField
    var initialized = false

    @JvmField
    val destination = entry.destination

    @JvmField
    val arguments = entry.arguments

    @JvmField
    var hostLifecycleState = entry.hostLifecycleState

    @JvmField
    val viewModelStoreProvider = entry.viewModelStoreProvider

    @JvmField
    val id = entry.id

    @JvmField
    val savedState = entry.savedState

    @JvmField
    val savedStateController = StateController(StateRegistryImpl(entry, RecordCallback(entry, 15)))

    @JvmField
    val lifecycleRegistry: LifecycleRegistry

    /**
     * Upper bound on the lifecycle; starts at INITIALIZED.
     */
    @JvmField
    var maxState: Lifecycle.State

    @JvmField
    val defaultFactory: t0_2

    @JvmField
    val stateProvider: LazyValue

    init {
        val factoryProvider = LazyValue(InitializerFunction(17))
        lifecycleRegistry = LifecycleRegistry(entry)
        maxState = Lifecycle.State.INITIALIZED
        // The first provider is read at once, while stateProvider stays lazy until someone asks
        // for its value.
        defaultFactory = factoryProvider.value as t0_2
        stateProvider = LazyValue(InitializerFunction(18))
    }

    /**
     * Returns null when the entry has no arguments; otherwise it returns a new bundle, so changes
     * to the copy leave the entry's arguments as they were.
     */
    fun copyArguments(): Bundle? {
        val args = arguments ?: return null
        val bundle = com.bumptech.glide.c_2.c(*arrayOf<ValuePair>())
        bundle.putAll(args)
        return bundle
    }

    fun updateState() {
        if (!initialized) {
            val controller = savedStateController
            (controller.impl as StateRegistryImpl).attach()
            initialized = true
            if (viewModelStoreProvider != null) {
                q0_2.c(entry)
            }
            // Restore runs only after attach, on that first call.
            controller.restore(savedState)
        }
        // The lower ordinal wins; for example, if the host is RESUMED and maxState is STARTED,
        // STARTED is passed on.
        if (hostLifecycleState.ordinal < maxState.ordinal) {
            lifecycleRegistry.g(hostLifecycleState)
        } else {
            lifecycleRegistry.g(maxState)
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(BackStackRecord::class.simpleName)
        sb.append("(")
        sb.append(id)
        sb.append(")")
        sb.append(" destination=")
        sb.append(destination)
        return sb.toString()
    }
}
