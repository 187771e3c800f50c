// Stand-in for the app-update library's listener registry (internals that are not public).
package app.util

class UpdateListenerRegistry {
    @JvmField val listeners = HashSet<Any>()
}
