/*
 * Lets MusicRecommendationCoroutine run a decoding step whose result type it does not need to
 * know.
 */
package app.decode

/** A decoding job run by MusicRecommendationCoroutine's last branch. */
interface DecodeTask {
    suspend fun decode(): Any?
}
