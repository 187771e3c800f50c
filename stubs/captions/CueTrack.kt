// Stand-in for a media player's subtitle track (a player library that is not served): event
// times and the cues at a time.
package captions

interface CueTrack {
    fun signOf(x: Long): Int
    fun assertState(i: Int): Long
    fun getItems(num: Long): List<Any?>
    fun getPriority(): Int
}
