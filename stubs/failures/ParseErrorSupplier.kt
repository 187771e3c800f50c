// Stand-in for the relative-time parser's failure supplier (see timeparse.TimeResult).
package failures

import java.util.function.Supplier

class ParseErrorSupplier(val text: String, val kind: Int) : Supplier<IllegalArgumentException> {
    override fun get() = IllegalArgumentException("Unable to parse the date: $text")
}
