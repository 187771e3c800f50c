/*
 * Suspends until the cache's source finishes loading, passing on any exception it throws.
 */
package app.coroutines

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun loadPagesCoroutine(cache: PageCache) {
    cache.source.load()
}
