// Stand-ins for the Realtime Database client's view internals (see snapshot.Node).
package dbview

import snapshot.Index
import snapshot.IndexedNode

class QueryParams(val index: Index)

class QuerySpec(val params: QueryParams)

class Change(val type: Int, val indexedNode: IndexedNode, val childKey: Any?, val prevName: Any?)

class ChangeComparator(val generator: Any) : Comparator<Change> {
    /**
     * Every pair compares equal here, unlike Firebase's comparator, which orders changes by the
     * query's index.
     */
    override fun compare(a: Change, b: Change): Int = 0
}
