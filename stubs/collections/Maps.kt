// Stand-in for the Kotlin standard library's internal map sizing (not public API), which the merged
// class app.util.AppUtils names: the capacity that holds the given count without rehashing.
package collections

object Maps {
    @JvmStatic
    fun capacity(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> ((expectedSize / 0.75f) + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
