/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.request;

import java.util.List;

/** A page to extract: its URL, the URL it was asked for, the search query (if any) and the content filters. */
public final class SearchRequest {
    public final String url;
    public final String originalUrl;
    public final String query;
    public final List contentFilters;

    public SearchRequest(String url, String originalUrl, String query, List contentFilters) {
        this.url = url;
        this.originalUrl = originalUrl;
        this.query = query;
        this.contentFilters = contentFilters;
    }
}
