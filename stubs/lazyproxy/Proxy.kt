// Stand-in for Firebase's lazy component proxy (see deferred.Deferred).
package lazyproxy

class Proxy {
    var source: Any? = null
    var value: Any? = null
}
