/*
 * Sorts videos by position in descending order by comparing b to a; positions 3 and 7 sort as 7,
 * then 3.
 */
package comparators

import me.obratix.obratix.models.Video

/** Orders list items; kind 3 puts videos with the highest position (the latest played) first. */
class ItemComparator(private val kind: Int) : Comparator<Video> {
    override fun compare(a: Video, b: Video) = b.position.compareTo(a.position)
}
