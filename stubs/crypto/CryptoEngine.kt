// Stand-ins for a crypto library's engine factory (internals that are not reachable in the served
// library): an engine makes a JCA object by algorithm name, from a given provider or the default.
package crypto

import java.security.Provider

interface ProviderStrategy {
    fun loadWithProvider(name: String): Any?
}

fun interface CryptoEngine {
    fun create(name: String, provider: Provider?): Any?
}
