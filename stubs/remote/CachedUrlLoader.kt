// Stand-in for an image loader's cached URL loader (internal).
package remote

import loaders.DataLoader

class CachedUrlLoader(val cache: Any?) : DataLoader
