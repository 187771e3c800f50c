/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.playlist;

import java.util.List;

import data.model.MediaItemBase;

/** A playlist listed on a results page, with its number of videos. */
public final class PlaylistInfoItem extends MediaItemBase {
    public final String uploaderName;
    public final long streamCount;

    public PlaylistInfoItem(String url, String name, String uploaderName, long streamCount, List thumbnails) {
        super(url, 0, 1, name);
        this.uploaderName = uploaderName;
        this.streamCount = streamCount;
        this.thumbnails = thumbnails;
    }
}
