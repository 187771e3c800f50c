// Stand-in for an injected component dependency (library internals that are not served).
package component

class Dependency(@JvmField val instance: Any?)
