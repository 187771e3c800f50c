// Stand-in for the media player's analytics event time (no player engine is rebuilt here).
package trackevents

/**
 * Holds only the realtime, while the player's EventTime also names the timeline, window and media
 * period.
 */
class EventTime(val realtimeMs: Long)
