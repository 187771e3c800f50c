// Stand-ins for an image loader's model-loader registry (internal).
package loaders

import android.content.res.Resources

interface DataLoader

class LoaderRegistry

interface LoaderFactory {
    fun build(registry: LoaderRegistry): DataLoader
}

class NoopLoaderFactory private constructor() {
    companion object {
        @JvmField val instance = NoopLoaderFactory()
    }
}

class ResourceIdLoader(val resources: Resources, val factory: NoopLoaderFactory) : DataLoader
