// Stand-in for the Realtime Database client's event-type comparison (see snapshot.Node).
package enums

object Ordinals {
    @JvmStatic
    fun same(a: Int, b: Int): Boolean = a == b
}
