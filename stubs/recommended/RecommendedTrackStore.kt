// Stand-in for Room's generated insert adapter of the recommended_tracks table, as a newer Room
// (not the one served here) generates it; named by dispatch.DatabaseOperation in a kind the app never
// constructs.
package recommended

import dispatch.DbStatement

class RecommendedTrackStore(@JvmField val insertAdapter: Binder) {
    fun interface Binder {
        fun c(statement: DbStatement, item: Any)
    }
}
