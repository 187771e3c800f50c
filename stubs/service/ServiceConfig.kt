// Stand-ins for a service's injected configuration (library internals that are not served).
package service

import component.Dependency

class Option(@JvmField val value: Any?)

class ServiceConfig(
    @JvmField val first: Dependency, @JvmField val second: Dependency, @JvmField val third: Dependency,
    @JvmField val fourth: Dependency, @JvmField val fifth: Option, @JvmField val sixth: Option,
    @JvmField val seventh: Any?,
)
