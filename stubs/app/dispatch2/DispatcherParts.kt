// Stand-ins for library internals that the merged class app.dispatch2.TaskDispatcher names in kinds
// the app never constructs: a serialization descriptor's hash, a lock's state, WorkManager's
// continuation, cancellation and scheduling steps, a SQLite helper's settings, a prepared query and
// parts a library builds for its owner. Each holds just the members TaskDispatcher calls.
package app.dispatch2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LifecycleObserver

/** Something a library builds for its owner (a view model, an observer, a back dispatcher). */
class LibraryPart(@JvmField val owner: Any?) : LifecycleObserver

class SerialDescriptorParts(@JvmField val typeParameters: Array<Any?>) {
    companion object {
        @JvmStatic
        fun hashOf(descriptor: SerialDescriptorParts, typeParameters: Array<Any?>) =
            31 * System.identityHashCode(descriptor) + typeParameters.contentHashCode()
    }
}

/** A lock's holder: a is its state, l() whether it is held, o() whether it is shared. */
class LockHolder(@JvmField val a: State) {
    interface State {
        fun l(): Boolean
        fun o(): Boolean
    }
}

/**
 * WorkManager's parts: a_4 its context, b its configuration, c its database, e its schedulers.
 * The database's b(), q() and f() begin, mark successful and end a transaction; x() gives the
 * work spec store, whose a_4 resets the scheduled state.
 */
class WorkManagerParts(
    @JvmField val a_4: Context,
    @JvmField val b: Any?,
    @JvmField val c: Database,
    @JvmField val e: List<Any?>,
) {
    interface Database {
        fun b()
        fun q()
        fun f()
        fun x(): Specs
    }

    interface Specs {
        val a_4: Any?
    }

    companion object {
        @JvmStatic
        fun schedule(configuration: Any?, database: Database, schedulers: List<Any?>) {
        }

        @JvmStatic
        fun resetScheduledState(specs: Any?): Int = 0
    }
}

/** A WorkManager continuation: a its manager, c its ids. */
class WorkContinuationParts(@JvmField val a: WorkManagerParts, @JvmField val c: List<String>) {
    companion object {
        /** The ids the continuation waits on. */
        @JvmStatic
        fun a(continuation: WorkContinuationParts): Set<String> = emptySet()

        @JvmStatic
        fun enqueue(database: WorkManagerParts.Database, configuration: Any?, continuation: WorkContinuationParts) {
        }

        /** Adds the continuation's work; true when scheduling is needed. */
        @JvmStatic
        fun addToDatabase(continuation: WorkContinuationParts) = false
    }
}

/** A SQLite helper's settings: a context, b name, c callback, d no-backup flag, e data-loss flag, t write-ahead logging. */
class SqliteHelperParts(
    @JvmField val a: Context,
    @JvmField val b: String?,
    @JvmField val c: Any?,
    @JvmField val d: Boolean,
    @JvmField val e: Boolean,
    @JvmField val t: Boolean,
) {
    companion object {
        /**
         * Ignores callback and allowDataLoss and fixes version 1 with empty onCreate and
         * onUpgrade, whereas androidx.sqlite's framework helper takes its version from the
         * callback and forwards onCreate and onUpgrade to it.
         */
        @JvmStatic
        fun open(context: Context, path: String?, callback: Any?, allowDataLoss: Boolean): SQLiteOpenHelper =
            object : SQLiteOpenHelper(context, path, null, 1) {
                override fun onCreate(db: SQLiteDatabase) {
                }

                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                }
            }
    }
}

/** A query prepared for a database name. */
fun interface QueryFactory {
    fun prepare(name: String): Any?
}

/** A task and its argument. */
class BoundTask(@JvmField val task: (Any?) -> Any?, @JvmField val argument: Any?)

/**
 * A serial descriptor's elements (ValueDispatcher kinds 0 and 6): e their names, f their
 * descriptors (also i(position)), whose a() is the serial name.
 */
class ElementDescriptor(@JvmField val e: Array<String>, @JvmField val f: Array<ElementDescriptor>, private val serialName: String) {
    fun a() = serialName
    fun i(position: Int) = f[position]
}

/** A value a library keeps for its owner (ValueDispatcher kind 4). */
class ValueHolder {
    @JvmField var value: Any? = null
}

/** Firebase's heartbeat store: b gives the date key of a time, c is the key of the count. */
class HeartbeatStore {
    fun b(millis: Long): String = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(millis)

    companion object {
        @JvmField
        val c = PreferenceKey<Long>("fire-count")
    }
}

/** A preference key. */
class PreferenceKey<T>(@JvmField val name: String)

/** A preferences edit: a() copies its map, a is the map, b() checks it is still open, c sets. */
class PreferencesEdit {
    @JvmField val a = HashMap<Any?, Any?>()
    fun a(): Map<Any?, Any?> = HashMap(a)
    /**
     * Checks nothing here, whereas DataStore's MutablePreferences throws once an edit is frozen.
     */
    fun b() {
    }
    fun c(key: Any?, value: Any?) {
        a[key] = value
    }
}

/** Firebase sessions' data store: a makes a fresh value with a(null). */
class SessionStore(@JvmField val a: (Any?) -> Any?)

/** Firebase sessions' data. */
class SessionData(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?)

/** A suspended call that is resumed with a value. */
fun interface Resumable {
    fun resume(value: Any?)
}
