/*
 * Each call returns a new iterator: kind 0 walks the SequenceSource through
 * ConstrainedSequenceIterator, and any other kind wraps an iterator over the array held as the
 * TaskDispatcher's target.
 */
package app.util.sequence

import app.dispatch2.TaskDispatcher
import iterators.ConstrainedSequenceIterator

class SequenceIterable<T>(
    val kind: Int,
    val source: Any?
) : Iterable<T> {

    override fun iterator(): Iterator<T> {
        return when (kind) {
            0 -> ConstrainedSequenceIterator(source as SequenceSource<T>)
            else -> WrappedArrayIterator(((source as TaskDispatcher).target as Array<T>).iterator())
        }
    }
}
