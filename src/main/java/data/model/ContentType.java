/*
 * Enumerates four content kinds: audio, video, live and comments.
 */
package data.model;

public enum ContentType {

    AUDIO,
    VIDEO,
    LIVE,
    COMMENTS
}
