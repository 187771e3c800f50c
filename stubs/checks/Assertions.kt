// Stand-in for a library's assertion helper (internals that are not served).
package checks

object Assertions {
    @JvmStatic
    fun check(message: String, condition: Boolean) = check(condition, message)

    @JvmStatic
    fun check(condition: Boolean, message: String) {
        if (!condition) throw AssertionError(message)
    }
}
