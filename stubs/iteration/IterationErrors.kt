// Stand-in for a library's iteration error helper (internal).
package iteration

object IterationErrors {
    @JvmStatic
    fun unexpectedElement(iterator: Iterator<*>): IllegalArgumentException =
        IllegalArgumentException("Unexpected element: " + iterator.next())
}
