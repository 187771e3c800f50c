// Stand-in for the Realtime Database client's view cache entry (see snapshot.Node).
package cache

import snapshot.IndexedNode

class CacheNode(val node: IndexedNode, val fullyInitialized: Boolean, val filtered: Boolean)
