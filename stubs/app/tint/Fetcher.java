/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.tint;

import app.request.SearchRequest;
import app.stream.Extraction;
import extraction.Services;

/** Turns a page request into the extraction that fetches it (load()) and reads it. */
public final class Fetcher {
    public Extraction fetch(SearchRequest request) {
        return Services.youtube.createSearch(request);
    }
}
