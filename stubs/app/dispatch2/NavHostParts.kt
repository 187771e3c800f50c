// Stand-ins for the navigation library's private state that the merged class
// app.dispatch2.TaskDispatcher reads in kinds the app never constructs (21: a back-stack entry's
// SavedStateHandle; 25: NavHostFragment's onCreate). androidx.navigation keeps these fields private,
// so these hold just the members TaskDispatcher calls, under the names it calls them; none does the
// library's work.
package app.dispatch2

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelStore

/** NavHostFragment as its onCreate sees itself. */
abstract class NavHostParts {
    abstract fun F(): Context?
    abstract fun x(): Observers?
    abstract val d0: Observers
    abstract fun k(): ViewModelStore
    abstract fun m0(): Context
    abstract fun E(): FragmentManager
    abstract val L: Int
    abstract val h0: SavedState
    abstract var o0: Int
    abstract val f: Bundle?

    interface Observers {
        fun a(observer: Any?)
        fun f(observer: Any?)
    }

    class SavedState(@JvmField val c: Any?)

    interface Registry {
        fun D(key: String): Bundle?
        fun R(key: String, provider: Any?)
    }

    interface Navigators {
        fun a(navigator: Any?)
    }

    /** The controller's state. */
    abstract class Impl {
        abstract val q: Any?
        abstract val r: Navigators
        abstract var m: NavHostParts?
        abstract var n: Any?
        abstract val f: Collection<Any?>
        abstract val l: MutableMap<String, ArrayDeque<EntryState>>
        abstract var d: Bundle?
        abstract var e: Array<Bundle>?
        abstract val k_2: MutableMap<Int, String?>
        abstract fun q(graph: Any?, args: Bundle?)
    }

    class Controller(context: Context) {
        lateinit var b: Impl
        @JvmField var e = false
        @JvmField val h: Lazy<Any?> = lazy { null }
    }

    class ControllerViewModel

    class Provider(private val store: ViewModelStore, private val factory: Any?, private val extras: Any?) {
        /**
         * Always null here, whereas ViewModelProvider.get returns the stored or newly created view
         * model for the key.
         */
        fun r(key: String, kind: kotlin.reflect.KClass<*>): Any? = null
    }

    class EntryState(@JvmField val state: Bundle)

    class StateProvider(@JvmField val controller: Any?, @JvmField val kind: Int)

    interface Inflater {
        fun b(graphId: Int): Any?
    }

    /** A back-stack entry's state. */
    abstract class EntryParts {
        abstract val i: Boolean
        abstract val j: LifecycleHolder
        abstract val a: ViewModelStore
        abstract val m: Lazy<Any?>
    }

    class LifecycleHolder(@JvmField val d: Lifecycle.State)

    class HandleHolder(@JvmField val b: SavedStateHandle?)

    companion object {
        @JvmField val FACTORY: Any? = null
        @JvmField val EXTRAS: Any? = null

        @JvmStatic
        fun fail(message: String): Nothing = throw IllegalStateException(message)

        @JvmStatic
        fun missing(key: String): Nothing = throw IllegalArgumentException("Required value was missing: $key")

        @JvmStatic
        fun handleOf(store: ViewModelStore, factory: Any?): HandleHolder = HandleHolder(null)
    }
}
