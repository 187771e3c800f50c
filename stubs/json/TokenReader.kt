// Stand-ins for a JSON library's token reader internals that support.Helpers reads numbers with.
package json

import java.io.IOException

class TokenReader(private val tokens: Iterator<String>) {
    /** 1 when the reader is lenient (NaN and infinities allowed). */
    @JvmField var mode = 0
    private var path = "$"

    fun nextString(): String = tokens.next()
    /**
     * Ignores mode, so NaN and infinities parse even when the reader is not lenient.
     */
    fun nextNumber(): Number = nextString().toDouble()
    fun getPath(previous: Boolean): String = path
}

class FormatException(message: String) : IOException(message)
