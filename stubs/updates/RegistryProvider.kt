// Stand-in for the app-update library's provider of its listener registry (internals that are
// not public).
package updates

import app.util.UpdateListenerRegistry

interface RegistryProvider {
    fun createRegistry(): UpdateListenerRegistry
}
