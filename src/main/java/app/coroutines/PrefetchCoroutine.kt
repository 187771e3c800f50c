/*
 * Suspends until loader.loadAll returns, passing on any exception it throws.
 */
package app.coroutines

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun prefetchCoroutine(loader: PageLoader) {
    loader.loadAll()
}
