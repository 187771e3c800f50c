// Stand-in for library internals that the merged class app.runnables.TaskResultHandler names in modes
// the app never constructs (an immutable list and its builder).
package collect

class ArrayFixedList(items: List<Any?>) : List<Any?> by items

class FixedListBuilder {
    private val items = ArrayList<Any?>()
    fun add(item: Any?): FixedListBuilder = apply { items.add(item) }
    fun build() = ArrayFixedList(ArrayList(items))
}

object FixedList {
    @JvmStatic
    fun builder() = FixedListBuilder()
}
