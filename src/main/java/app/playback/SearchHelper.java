package app.playback;

import linkhandler.SearchUrlFactory;
import service.ServiceClient;

/**
 * Shared client and URL factory, created once and used by the search coroutine.
 */
public abstract class SearchHelper {
    public static final ServiceClient client = new ServiceClient();
    public static final SearchUrlFactory searchService = SearchUrlFactory.INSTANCE;

    /**
     * Extracts the video id from a YouTube link; returns the input unchanged when no id is found.
     */
    public static String normalizeVideoUrl(String observedUrl) {
        try {
            if (text.StringUtils.contains(observedUrl, "watch?v=")) {
                String id = text.StringUtils.substringAfter(observedUrl, "watch?v=", observedUrl);
                return text.StringUtils.substringBefore(id, "&");
            }
            if (text.StringUtils.contains(observedUrl, "youtu.be/")) {
                String id2 = text.StringUtils.substringBefore(text.StringUtils.substringAfter(observedUrl, "youtu.be/", observedUrl), "?");
                return id2;
            }
        } catch (Exception ignored) {
        }
        // Reached when no known form matches or parsing throws.
        return observedUrl;
    }
}
