// Stand-in for a library's failure helpers (internals that are not served), named by the merged
// class app.util.AppUtils: an unexpected class is a fault, and a class's simple name as a label.
package support

object Failures {
    @JvmStatic
    fun unexpectedClass(type: Class<*>, message: String): Nothing = throw IllegalStateException(message + type.name)
}

class Label(@JvmField val text: String)
