// Stand-in for the relative-time parser's map-entry key function (see timeparse.TimeResult).
package mappers

import java.util.function.Function

class KeyMapper(val kind: Int) : Function<Map.Entry<*, *>, Any?> {
    override fun apply(entry: Map.Entry<*, *>): Any? = entry.key
}
