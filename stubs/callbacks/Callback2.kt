// Stand-in for a regular-expression matcher's find callback (library internal).
package callbacks

interface Callback2 {
    fun find(): Boolean
}
