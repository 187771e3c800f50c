// Stand-ins for the Realtime Database client's context and event registrations (see snapshot.Node).
package dbcore

import dbview.Change
import dbview.QuerySpec

class DbContext(val eventTarget: Any?) {
    fun logger(name: String): Any? = name
}

interface EventRegistration {
    fun respondsTo(type: Int): Boolean
    fun createEvent(change: Change, spec: QuerySpec): Any?
}
