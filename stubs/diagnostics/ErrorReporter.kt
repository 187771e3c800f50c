// Stand-in for the sign-in library's error reporting internals (support.Helpers' error codes).
package diagnostics

object ErrorReporter {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun warn(message: String): Nothing = throw NullPointerException(message)
}
