/*
 * Iterator whose mode is set by its constructor. Kind 0 passes each element of a
 * TransformingSequence's source through its transform. Kind 1 walks views from a root iterator,
 * keeping the suspended parent iterators on a stack stored in source.
 */
package app.util.sequence

import android.view.ViewGroup
import androidx.core.view.iterator

class SequenceIterator<T> private constructor(
    val kind: Int,
    val source: Any,
    var current: Iterator<*>
) : Iterator<T> {

    constructor(sequence: TransformingSequence<*, T>) : this(0, sequence, sequence.source.iterator())

    constructor(root: Iterator<T>) : this(1, ArrayList<Iterator<*>>(), root)

    override fun hasNext(): Boolean = current.hasNext()

    override fun next(): T {
        return when (kind) {
            0 -> (source as TransformingSequence<Any?, T>).transform(current.next())
            else -> {
                // depth-first walk: descend into a view group's children and resume the parent once they run out
                val result = current.next()
                val stack = source as ArrayList<Iterator<*>>
                val child = (result as? ViewGroup)?.iterator()
                // A ViewGroup with no children is treated like a leaf and is not pushed.
                if (child != null && child.hasNext()) {
                    stack.add(current)
                    current = child
                } else {
                    // For root [A(B), C], next returns A and descends, then returns B; B's level
                    // is now exhausted, so the root iterator is popped back and the next call
                    // returns C.
                    while (!current.hasNext() && stack.isNotEmpty()) {
                        current = stack.last()
                        stack.removeLast()
                    }
                }
                result as T
            }
        }
    }
}
