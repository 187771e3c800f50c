/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.query;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import app.request.SearchRequest;

/** The YouTube service: builds search page URLs on the host set by obratix.youtube.url. */
public final class Service {
    public static final Service INSTANCE = new Service();
    public static final Service QUERY_FACTORY = INSTANCE;

    private Service() {
    }

    public static String baseUrl() {
        return System.getProperty("obratix.youtube.url", "https://www.youtube.com");
    }

    /** The results page for the query; content filters are not used by YouTube's results page. */
    public String getUrl(String query, List contentFilters) {
        return baseUrl() + "/results?search_query=" + URLEncoder.encode(query, StandardCharsets.UTF_8);
    }

    public SearchRequest fromQuery(String query) {
        String url = getUrl(query, Collections.EMPTY_LIST);
        return new SearchRequest(url, url, query, Collections.EMPTY_LIST);
    }
}
