// Stand-ins for the Realtime Database client's sync-tree internals that DelegateHolder folds over.
package sync

import query.QueryView

class NodePath {
    /**
     * Always true here, while the database client's path is empty only at its root.
     */
    fun isEmpty(): Boolean = true
}

class QueryPoint {
    fun hasCompleteView(): Boolean = false
    fun completeView(): QueryView = QueryView(null)
    fun views(): Any = ArrayList<QueryView>()
}

class ListenHub {
    fun stopListening(spec: Any?) {}
}

class QueryTree(val listener: ListenHub) {
    fun tagFor(spec: Any?): Any? = null

    companion object {
        @JvmStatic fun forListening(spec: Any?): Any? = spec
    }
}
