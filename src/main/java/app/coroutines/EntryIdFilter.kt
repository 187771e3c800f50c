/*
 * Acts as a one-argument callback whose behaviour is fixed by kind. With kind 0, the argument is a
 * set of updated ids: the PageCache entries are copied under its lock, and afterwards each entry's
 * listener gets the items tied to those ids. Any other kind casts the argument to Throwable and
 * passes it to the receiver's k.
 */
package app.coroutines

import kotlin.concurrent.withLock

import nj.i1_2

internal class EntryIdFilter(
    private val kind: Int,
    private val receiver: Any
) : (Any) -> Unit {

    override fun invoke(updatedIds: Any) {
        when (kind) {
            0 -> {
                val updatedIds = updatedIds as Set<*>
                val receiver = receiver as PageCache
                val matches: List<PageEntry>

                receiver.lock.withLock {
                    // Copy the entries so the lock isn't held while notifying listeners.
                    matches = receiver.entries.values.toList()
                }

                for (entry in matches) {
                    val ids = entry.ids
                    // Positions in ids line up with positions in items, so a hit at index j adds
                    // items[j]. For example, ids [a, b, c] with updated {b} yields {items[1]}. A
                    // single id reuses entry.matched whole.
                    val matched: Set<String> = when (ids.size) {
                        0 -> emptySet()
                        1 -> if (ids[0] in updatedIds) entry.matched else emptySet()
                        else -> buildSet {
                            for ((j, id) in ids.withIndex()) {
                                if (id in updatedIds) {
                                    add(entry.items[j])
                                }
                            }
                        }
                    }

                    // Entries with no hit get no callback.
                    if (matched.isNotEmpty()) {
                        entry.listener.onMatched(matched)
                    }
                }
            }

            else -> {
                receiver as i1_2

                val e = updatedIds as Throwable
                receiver.k(e)
            }
        }
    }
}
