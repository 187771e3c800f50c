// Stand-in for the Realtime Database client's assertion helpers (see snapshot.Node).
package dbutil

object Failures {
    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun unreachable(): Nothing = throw IllegalStateException("unreachable")
}
