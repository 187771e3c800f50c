// Stand-in for Firebase's deferred-provider listener (see deferred.Deferred): it fills the proxy.
package listeners

import deferred.Deferred
import lazyproxy.Proxy

class TaggedListener(val target: Any?, val kind: Int) {
    fun onAvailable(provider: Deferred) {
        (target as? Proxy)?.value = provider.provider
    }
}
