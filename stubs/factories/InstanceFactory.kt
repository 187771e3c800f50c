// Stand-in for a dependency-injection component factory (library internal).
package factories

interface InstanceFactory {
    fun createProvider(): Any
}
