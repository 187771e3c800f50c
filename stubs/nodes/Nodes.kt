// Stand-in for the Realtime Database client's node tree (internals of firebase-database, which is
// not served), named by the merged class app.util.AppUtils: leaves with priorities and children
// nodes of named records. Just the members AppUtils calls.
package nodes

abstract class Node : Iterable<Record> {
    abstract fun isEmpty(): Boolean
    abstract fun isLeafNode(): Boolean
    abstract fun getPriority(): Node
}

object EmptyNode : Node() {
    override fun isEmpty() = true
    override fun isLeafNode() = false
    override fun getPriority(): Node = this
    override fun iterator(): Iterator<Record> = emptyList<Record>().iterator()
}

abstract class LeafNode(@JvmField val priority: Node) : Node() {
    override fun isEmpty() = false
    override fun isLeafNode() = true
    override fun getPriority() = priority
    override fun iterator(): Iterator<Record> = emptyList<Record>().iterator()
}

class DoubleNode(@JvmField val value: Double, priority: Node) : LeafNode(priority)

class LongNode(@JvmField val value: Long, priority: Node) : LeafNode(priority)

class BooleanNode(@JvmField val value: Boolean, priority: Node) : LeafNode(priority)

class StringNode(@JvmField val value: String, priority: Node) : LeafNode(priority)

class ChildKey(@JvmField val name: String)

class Record(@JvmField val key: ChildKey, @JvmField val node: Node)

class ChildrenNode(private val children: List<Record>, private val priorityNode: Node) : Node() {
    override fun isEmpty() = children.isEmpty()
    override fun isLeafNode() = false
    override fun getPriority() = priorityNode
    override fun iterator() = children.iterator()
}
