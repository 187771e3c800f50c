/*
 * Holds the one extractor client and search service shared by every search coroutine, plus a
 * helper that reduces video links to bare ids.
 */
package app.playback;

import app.query.Service;
import app.tint.Extractor;
import kotlin.text.StringsKt;

public abstract class SearchHelper {
    public static final Extractor client = new Extractor();
    public static final Service searchService = Service.INSTANCE;

    /**
     * Extracts the video id from a YouTube link; returns the input unchanged when no id is found.
     */
    public static String normalizeVideoUrl(String observedUrl) {
        try {
            if (StringsKt.contains(observedUrl, "watch?v=", false)) {
                String id = StringsKt.substringAfter(observedUrl, "watch?v=", observedUrl);
                // The id ends at the next &, e.g. watch?v=abc&list=x gives abc.
                return StringsKt.substringBefore(id, "&", id);
            }
            if (StringsKt.contains(observedUrl, "youtu.be/", false)) {
                String after = StringsKt.substringAfter(observedUrl, "youtu.be/", observedUrl);
                // The id ends at a query string, e.g. youtu.be/abc?t=9 gives abc. A link matching
                // neither pattern falls through unchanged.
                String id2 = StringsKt.substringBefore(after, "?", after);
                return id2;
            }
        } catch (Exception ignored) {
        }
        return observedUrl;
    }
}
