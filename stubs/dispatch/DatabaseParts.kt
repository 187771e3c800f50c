// Stand-ins for library internals that the merged class dispatch.DatabaseOperation names in kinds
// the app never constructs: a preferences cache, FirebaseUI's sign-in result steps, WorkManager's
// and Room's generated DAO insert adapters over an SQLite connection, and a navigator's handle.
// Each holds just the members DatabaseOperation calls.
package dispatch

import android.os.Bundle
import androidx.datastore.preferences.core.Preferences
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions

class Cache {
    /**
     * Empty here, so no entry is ever removed.
     */
    fun removeEntry(prefs: PreferencesParts, key: String) {
    }

    companion object {
        @JvmField
        val LAST_ENTRY_KEY = Preferences.Key<String>("last_entry")
    }
}

/** FirebaseUI's sign-in steps: the user a provider returned and the response built from it. */
object SignInFlow {
    class Request(@JvmField val extras: Bundle, @JvmField val token: String?)

    class User(val providerId: String, val email: String?, val phone: String?, val name: String?, val photo: String?)

    class ResponseBuilder(private val user: User) {
        @JvmField var token: String? = null
        /**
         * Returns the user itself and never reads token, while FirebaseUI's builder returns an
         * IdpResponse.
         */
        fun build(): Any = user
    }

    /**
     * Does nothing with the response here.
     */
    fun handleResponse(response: Any?, scope: Any?) {
    }
}

/** A prepared statement: e binds a long, y a text, h a blob (value, index), Z() steps. */
interface DbStatement : AutoCloseable {
    fun e(index: Int, value: Long)
    fun y(index: Int, value: String)
    fun h(value: ByteArray, index: Int)
    fun Z(): Boolean
    fun reset()
}

/** A database connection: d0 prepares a statement. */
interface DbConnection {
    fun d0(sql: String): DbStatement
    fun changes(): Int
}

/** A generated DAO: b is its insert adapter, whose o inserts an entity over a connection. */
class WorkDao(@JvmField val b: Adapter) {
    fun interface Adapter {
        fun o(connection: DbConnection, entity: Any?)
    }
}

/** A preferences edit: c sets a value. */
fun interface PreferencesParts {
    fun c(key: Any?, value: Any?)
}

interface NavigatorHandle {
    fun navigate(destination: NavDestination, args: Bundle?, options: NavOptions?): NavDestination?
    fun createEntry(destination: NavDestination, args: Bundle?): NavBackStackEntry
}
