// Stand-in for a view-compat helper's cached references (internal).
package viewcompat

object ViewHelpers {
    @JvmField val viewRefs: Any? = null
}
