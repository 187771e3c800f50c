/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.stream;

/** One audio stream of a video, as its watch page describes it: where to fetch it and its MIME type. */
public final class AudioStream {
    public final String url;
    public final String mimeType;

    public AudioStream(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }
}
