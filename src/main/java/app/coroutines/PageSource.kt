/*
 * Lets MusicRecommendationCoroutine ask any source to load its next page without knowing what the
 * source reads.
 */
package app.coroutines

/** A source that loads its next page when MusicRecommendationCoroutine kind 0 runs. */
interface PageSource {
    suspend fun load()
}
