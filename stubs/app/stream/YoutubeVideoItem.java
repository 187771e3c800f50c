/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.stream;

import java.util.List;

import data.model.MediaItemBase;

/** A video listed on a page: duration in seconds, views a count. */
public final class YoutubeVideoItem extends MediaItemBase {
    public final long duration;
    public final long viewCount;
    public final String uploaderName;

    public YoutubeVideoItem(String url, String name, long duration, long viewCount, String uploaderName, List thumbnails) {
        super(url, 0, 0, name);
        this.duration = duration;
        this.viewCount = viewCount;
        this.uploaderName = uploaderName;
        this.thumbnails = thumbnails;
    }

    /** The item link (watch?v=...), as playlist importers read it. */
    public String getId() {
        return url;
    }

    public String getTitle() {
        return name;
    }
}
