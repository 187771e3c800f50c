package app.listeners2;

/**
 * Supported playback speeds from 0.25x to 2x; UNKNOWN covers anything else.
 */
public enum PlaybackRate {
    /**
     * Returned when the playback rate is not one of the supported values.
     */
    UNKNOWN,
    RATE_0_25,
    RATE_0_5,
    RATE_0_75,
    RATE_1,

    /**
     * PlaybackRate indicating the video is playing at 1.25x normal speed.
     */
    RATE_1_25,
    RATE_1_5,
    RATE_1_75,
    RATE_2
}
