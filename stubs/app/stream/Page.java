/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.stream;

import java.util.List;

/** The items of one extracted page. */
public final class Page {
    public final List items;

    public Page(List items) {
        this.items = items;
    }
}
