package app.listeners2;

/**
 * Playback failure reasons, with UNKNOWN for any code not listed here.
 */
public enum PlaybackErrorCode {

    /**
     * Returned when the playback error code is unknown.
     */
    UNKNOWN,

    /**
     * The request contains an invalid parameter value.
     */
    INVALID_PARAMETER_IN_REQUEST,

    /**
     * The requested content cannot be played in an HTML5 player or another error related to
     * the HTML5 player has occurred.
     */
    HTML_5_PLAYER,

    /**
     * The video requested was not found.
     */
    VIDEO_NOT_FOUND,

    /**
     * The requested video cannot be played in embedded players.
     */
    VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,

    /**
     * The request does not include a valid HTTP referrer header.
     */
    REQUEST_MISSING_HTTP_REFERER
}
