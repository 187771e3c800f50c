// Stand-in for a library's argument checks (internals that are not served).
package checks

object Checks {
    @JvmStatic
    fun requireArgument(message: String, condition: Boolean) {
        if (!condition) throw IllegalArgumentException(message)
    }

    /** A required view is missing. */
    @JvmStatic
    fun fail(message: String): Nothing = throw NullPointerException(message)
}
