// Stand-ins for libraries' shared internals: a byte reader, regex matcher state, constants, a log.
package common

object AppConstants {
    @JvmField val defaultValue: String = "UTF-8"

    @JvmStatic
    fun validate(value: Int) {
        require(value >= 0) { "Negative value: $value" }
    }
}

object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}

class ScratchBuffer {
    var data: ByteArray = ByteArray(0)
    @JvmField var position = 0
    private var limit = 0
    fun reset(data: ByteArray, limit: Int) {
        this.data = data
        this.limit = limit
        position = 0
    }
    fun setPosition(position: Int) {
        this.position = position
    }
    fun bytesLeft(): Int = limit - position
    fun skipBytes(count: Int) {
        position += count
    }
    fun readInt(): Int {
        var value = 0
        repeat(4) { value = (value shl 8) or (data[position++].toInt() and 0xFF) }
        return value
    }
}

interface Sink {
    fun accept(value: Any?)
}

class RegexMatcher(val pattern: Any, val inputHolder: Any, val inputLength: Int) {
    val groups: Any = IntArray(2)
    var hasMatch = false
}
