/*
 * Stores a context as a left-nested chain in which each node pairs its newest element with the
 * rest of the chain. Lookups scan from the outermost node inward, fold applies elements innermost
 * first, and minusKey rebuilds only the nodes above the removed element while sharing the rest.
 * Equality ignores order and needs the same length with every element found by key.
 */
package app.coroutine

import java.io.Serializable
import tasks.ContextOperations

/** A [ContextChain] holding one [element] and, on its left, the rest of the chain. */
class CombinedContext(
    val element: ContextElement,
    val left: ContextChain,
) : ContextChain, Serializable {
    /**
     * Loops rather than recursing, so a long chain does not deepen the stack; the first node whose
     * element matches the key wins.
     */
    override fun get(key: ElementKey): ContextElement? {
        var cur: CombinedContext? = this
        while (true) {
            cur!!.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Left is folded first, so for ((A, B), C) the operation sees A, then B, then C.
     */
    override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * A sum does not depend on order, which matches equals, since equals also ignores order.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun plus(context: ContextChain): ContextChain {
        if (context === EmptyContext) return this
        return context.fold<Any?>(this, ContextOperations(8)) as ContextChain
    }

    override fun minusKey(key: ElementKey): ContextChain {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // When only one element remains, it is returned bare instead of being wrapped with an
            // empty left.
            newLeft === EmptyContext -> element

            else -> CombinedContext(element, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false

        fun contains(element: ContextElement): Boolean =
            other[element.key] == element

        fun containsAll(context: CombinedContext): Boolean {
            var cur = context
            while (true) {
                if (!contains(cur.element)) return false
                val next = cur.left
                if (next is CombinedContext) {
                    cur = next
                } else {
                    return contains(next as ContextElement)
                }
            }
        }

        fun size(context: CombinedContext): Int {
            // Starts at 2 because a node holds its own element plus at least one element to its
            // left.
            var size = 2
            var left: ContextChain = context.left
            while (left is CombinedContext) {
                size++
                left = left.left
            }

            return size
        }

        return size(other) == size(this) && containsAll(this)
    }

    override fun toString(): String =
        "[" + (fold<Any?>("", ContextOperations(7)) as String) + "]"
}
