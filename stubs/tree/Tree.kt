// Stand-ins for the Realtime Database client's tree folding (internal).
package tree

import sync.NodePath

interface NodeLookup {
    fun lookup(path: NodePath): Any?
}

interface NodeVisitor {
    fun foldValue(path: NodePath, value: Any?, accumulator: Any?): Any?
}
