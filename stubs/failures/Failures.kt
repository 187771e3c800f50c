// Stand-in for a library's failure reporter (internals that are not served).
package failures

object Failures {
    @JvmStatic
    fun report(message: String): Nothing = throw IllegalStateException(message)
}
