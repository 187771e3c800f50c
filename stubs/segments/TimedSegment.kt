// Stand-in for a media library's timed segment (internal).
package segments

class TimedSegment(val timesUs: LongArray)
