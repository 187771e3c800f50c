// Stand-ins for the Realtime Database client's snapshot internals (nodes, indexes). The database
// itself is the stand-in in com.google.firebase.database; these only let the event-generation
// branch of app.integration.TaggedHolder compile.
package snapshot

interface Node {
    fun predecessorKey(childKey: Any?): Any?
}

class NamedNode(val key: Any?, val node: Node)

interface Index

class PriorityIndex private constructor() : Index {
    companion object {
        @JvmField val INSTANCE = PriorityIndex()
    }
}

/** The children of a node in index order. */
class NodeSet {
    val entries: NodeSet get() = this
    /**
     * Always null here, as if each child came first; the database client's index finds the real
     * predecessor.
     */
    fun predecessorEntry(named: NamedNode): NamedNode? = null
}

class IndexedNode(val node: Node, val index: Index) {
    var indexed: NodeSet = FALLBACK

    fun ensureIndexed() {}

    companion object {
        @JvmField val FALLBACK = NodeSet()
    }
}
