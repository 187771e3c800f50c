// Stand-in for a gRPC client's argument checks (Guava's Preconditions, not served), named by the
// merged class app.runnables.DispatchTask in kinds the app never constructs.
package app.coroutines

object Checks {
    @JvmStatic
    fun requireNotNull(value: Any?, name: String): Any = value ?: throw NullPointerException(name)

    @JvmStatic
    fun requireArgument(value: Any?, template: String, condition: Boolean) {
        // Fills every %s, whereas Guava fills only the first.
        if (!condition) throw IllegalArgumentException(template.replace("%s", value.toString()))
    }
}
