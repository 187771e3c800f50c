// Stand-in for an immutable-list builder (not served), reached by
// transport.CctTransportBackendAdapter.
package collect

/** A list that no longer changes once built. */
class FrozenList(items: List<Any?>) : List<Any?> by ArrayList(items)

object FrozenLists {
    class Builder {
        private val items = ArrayList<Any?>()

        fun add(item: Any?): Builder {
            items.add(item)
            return this
        }

        fun build(): FrozenList = FrozenList(items)
    }

    @JvmStatic
    fun builder(): Builder = Builder()
}
