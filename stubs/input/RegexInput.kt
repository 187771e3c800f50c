// Stand-in for a regular-expression engine's input reader (internal).
package input

class RegexInput(val text: Any, val end: Int, val kind: Int) {
    /** The code point at pos shifted left by 3, or-ed with its width; -8 at the end. */
    fun step(pos: Int): Int {
        val s = text as CharSequence
        if (pos >= end || pos >= s.length) return -8
        // Reads a single char, so a surrogate pair steps as two halves.
        return (s[pos].code shl 3) or 1
    }
    fun context(pos: Int): Int = 0
}
