/*
 * A Predicate over map entries from ChronoUnit to words. An entry whose value is not a collection,
 * or whose collection holds no string that holder.matchesWord accepts, is rejected.
 */
package timeparse

import app.integration.TaggedHolder
import java.time.temporal.ChronoUnit
import java.util.function.Predicate

/** Keeps a unit when one of its words matches the text. */
class UnitFilter(val holder: TaggedHolder, val text: String, val kind: Int) :
    Predicate<Map.Entry<ChronoUnit, Any?>> {
    override fun test(entry: Map.Entry<ChronoUnit, Any?>): Boolean =
        (entry.value as? Collection<*>)?.any { it is String && holder.matchesWord(text, it) } == true
}
