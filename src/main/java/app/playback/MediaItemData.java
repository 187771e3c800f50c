/*
 * Pairs a browsable media item with its metadata as one immutable value, so each search hit can
 * carry both. Equality, hashing and the text form all come from the two fields.
 */
package app.playback;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

public final class MediaItemData {
    public final MediaBrowserCompat.MediaItem mediaItem;
    public final MediaMetadataCompat mediaMetadata;

    public MediaItemData(MediaBrowserCompat.MediaItem mediaItem, MediaMetadataCompat mediaMetadata) {
        this.mediaItem = mediaItem;
        this.mediaMetadata = mediaMetadata;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof MediaItemData) {
                MediaItemData otherData = (MediaItemData) other;
                return this.mediaItem.equals(otherData.mediaItem) && this.mediaMetadata.equals(otherData.mediaMetadata);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with the usual 31 multiplier, matching equals, which compares
        // the same two fields. A null field throws here and in equals.
        return this.mediaMetadata.hashCode() + (this.mediaItem.hashCode() * 31);
    }

    public final String toString() {
        return "MediaItemData(mediaItem=" + this.mediaItem + ", mediaMetadata=" + this.mediaMetadata + ")";
    }
}
