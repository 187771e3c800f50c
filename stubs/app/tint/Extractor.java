/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.tint;

import java.util.Collections;

import app.request.SearchRequest;
import app.stream.Extraction;

/** The YouTube extractor: hands out the pages to fetch for a search, a playlist or a watch URL. */
public final class Extractor {

    public Extraction createSearch(SearchRequest request) {
        return pageAt(request.url);
    }

    public Extraction pageAt(String url) {
        return new Extraction(url);
    }

    /** The request for a playlist page (.../playlist?list=ID). */
    public SearchRequest playlistFromUrl(String url) {
        return new SearchRequest(url, url, null, Collections.EMPTY_LIST);
    }
}
