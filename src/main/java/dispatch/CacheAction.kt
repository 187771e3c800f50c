/*
 * Applies one of two actions, chosen by kind, to the object it is invoked with. Kind 0 records key
 * in a set stored in b under extra, keeps a counter and a last-key marker in step, and trims the
 * smallest stored string once the counter would reach 30; its set rewrites run while holding the
 * cache's lock. Any other kind sets a shared boolean flag and forwards destination, arguments and
 * entry to store.a.
 */
package dispatch

import android.os.Bundle
import kotlin.jvm.internal.Ref

class CacheAction(
    val cache: Any?,
    val key: Any?,
    val expected: Any?,
    val extra: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val cache = this.cache as Cache
                val key = this.key as String
                val expected = this.expected as String
                val extra = this.extra as o1.e_2
                val b = o as o1.b_2
                val l = 0L
                // A repeat of the most recent key does not change the count; it only drops the
                // cached entry, and only when one exists and its a differs from expected.
                if ((ed.b_2.t(b, Cache.LAST_ENTRY_KEY, "") as String) == key) {
                    val e = cache.keyContaining(b, key)
                    if (e != null && e.a != expected) {
                        synchronized(cache) {
                            cache.removeEntry(b, key)
                            val set = HashSet<Any?>(ed.b_2.t(b, extra, HashSet<Any?>()) as Collection<*>)
                            set.add(key)
                            b.d(extra, set)
                        }
                    }
                } else {
                    val c1 = Cache.COUNT_KEY
                    var longValue = ed.b_2.t(b, c1, l) as Long
                    // Before the count reaches 30, the smallest stored entry is dropped.
                    if (longValue + 1L == 30L) {
                        synchronized(cache) {
                            // The count is read again inside the lock, so the decrement starts
                            // from the value current at that moment.
                            val longValue1 = ed.b_2.t(b, c1, l) as Long
                            var s = ""
                            var set: Set<*> = HashSet<Any?>()
                            var s2: String? = null
                            // Scans every map value that is a Set and keeps the lexicographically
                            // smallest string across all of them, along with its set and the key
                            // it was stored under.
                            for (entry in (b.a() as Map<*, *>).entries) {
                                val value = entry.value
                                if (value is Set<*>) {
                                    for (item in value) {
                                        val string = item as String
                                        // A string replaces the current pick only when it sorts
                                        // strictly before it, so on ties the first one seen stays;
                                        // for items "b" then "a" the pick ends as "a".
                                        if (s2 != null && s2.compareTo(string) <= 0) {
                                            continue
                                        }
                                        s = (entry.key as o1.e_2).a
                                        s2 = string
                                        set = value
                                    }
                                }
                            }
                            val set2 = HashSet<Any?>(set)
                            set2.remove(s2)
                            b.d(o1.e_2(s), set2)
                            // Worked case: a stored count of 29 gives 29 + 1 = 30, so one string
                            // is dropped, longValue becomes 28, and the write below stores 29
                            // again, keeping the count under 30.
                            longValue = longValue1 - 1L
                            b.c(Cache.COUNT_KEY, longValue)
                        }
                    }
                    // A new key is added to a copy of the extra set, and key becomes the
                    // last-entry marker, so an immediate repeat takes the branch above.
                    val set = HashSet<Any?>(ed.b_2.t(b, extra, HashSet<Any?>()) as Collection<*>)
                    set.add(key)
                    b.d(extra, set)
                    b.c(Cache.COUNT_KEY, longValue + 1L)
                    b.c(Cache.LAST_ENTRY_KEY, key)
                }
                return null
            }
            else -> {
                val ref = this.cache as Ref.BooleanRef
                val store = this.key as q4.h
                val destination = this.expected as n4.u_2
                val args = this.extra as Bundle
                val entry = o as n4.h
                ref.element = true
                store.a(destination, args, entry, qi.o_2.a)
                return Unit
            }
        }
    }
}
