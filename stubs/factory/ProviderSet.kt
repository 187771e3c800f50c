// Stand-in for the seven providers a service configuration is built from (library internals that
// are not served).
package factory

class ProviderSet(
    @JvmField val first: Any?, @JvmField val second: Any?, @JvmField val third: Any?, @JvmField val fourth: Any?,
    @JvmField val fifth: Any?, @JvmField val sixth: Any?, @JvmField val seventh: Any?,
)
