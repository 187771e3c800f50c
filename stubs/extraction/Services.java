/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package extraction;

import app.tint.Extractor;

/** The services the extractor knows: YouTube only. */
public final class Services {
    public static final Extractor youtube = new Extractor();

    private Services() {
    }
}
