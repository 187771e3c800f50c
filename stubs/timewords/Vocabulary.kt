// Stand-in for the relative-time parser's word lists (see timeparse.TimeResult).
package timewords

class Vocabulary(
    val separator: String = " ",
    val unitWords: Map<Any?, Any?> = emptyMap(),
    val seconds: List<String> = emptyList(), val minutes: List<String> = emptyList(),
    val hours: List<String> = emptyList(), val days: List<String> = emptyList(),
    val weeks: List<String> = emptyList(), val months: List<String> = emptyList(),
    val years: List<String> = emptyList()
)
