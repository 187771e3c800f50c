// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (a media player's integer helpers).
package util

object AppConstants {
    /** Divides, rounding up. */
    @JvmStatic
    fun divide(numerator: Int, denominator: Int) = (numerator + denominator - 1) / denominator
}
