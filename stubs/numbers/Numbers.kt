// Stand-in for a JSON library's number parsing internals (support.Helpers' default number mode).
package numbers

import java.math.BigDecimal

object NumberParser {
    @JvmStatic
    fun parse(value: String): Number = BigDecimal(value)
}
