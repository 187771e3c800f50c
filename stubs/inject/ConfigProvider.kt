// Stand-in for a dependency-injection provider (library internals that are not served).
package inject

import service.ServiceConfig

interface ConfigProvider {
    fun buildConfig(): ServiceConfig
}
