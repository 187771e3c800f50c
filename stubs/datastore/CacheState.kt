/*
 * Stand-in for the cache states of AndroidX DataStore (not on the class path), which a library's
 * internals merged into app.dispatch4.TaggedHandler update: nothing read yet, a read that failed,
 * data of a version, and the final state after the store closed.
 */
package datastore

sealed class CacheState(@JvmField val version: Int) {
    object UnInitialized : CacheState(-1)
    class ReadException(@JvmField val error: Throwable, version: Int) : CacheState(version)
    class Data(@JvmField val value: Any?, version: Int) : CacheState(version)
    class Final(@JvmField val error: Throwable) : CacheState(Int.MAX_VALUE)
}
