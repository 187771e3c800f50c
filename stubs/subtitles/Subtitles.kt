// Stand-ins for a media library's subtitle parser interface and its output (internal).
package subtitles

import common.Sink
import cues.CueEntry

class ParseOptions

class TimedCues(val startTimeUs: Long, val durationUs: Long, val cues: List<CueEntry>)

interface CueParser {
    fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, output: Sink)
}
