// Stand-in for the Kotlin standard library's set builder (internal API), named by the merged class
// app.util.AppUtils: a set over a backing map that build() freezes.
package setbuilders

class BackingMap {
    @JvmField val entries = LinkedHashMap<Any?, Boolean>()
    @JvmField var size = 0
    @JvmField var built = false

    fun build() {
        // Only sets a flag here, so entries stays writable; Kotlin's builder then throws on any
        // write.
        built = true
        size = entries.size
    }
}

class BackedSet(@JvmField val backing: BackingMap) {
    companion object {
        @JvmField
        val EMPTY = BackedSet(BackingMap().apply { build() })
    }
}
