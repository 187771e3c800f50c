/*
 * A Glide CustomTarget that turns a loaded bitmap into media session metadata and refreshes the
 * player. Success uses the loaded bitmap; failure uses the fallback artwork given at construction.
 * Either way the bitmap is cached on the service and the shared builder gets album art, artist,
 * track title and the service's current duration. The built metadata goes to the session when one
 * exists, then the playback state and the notification are refreshed.
 */
package app.floating.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

public final class MediaArtworkTarget extends CustomTarget<Bitmap> {
    /**
     * Fallback image, used only when Glide reports a failed load.
     */
    public final Bitmap artwork;
    public final MediaMetadataCompat.Builder builder;
    public final PlayerOneService service;
    public final Video video;

    public MediaArtworkTarget(PlayerOneService playerOneService, MediaMetadataCompat.Builder builder, Video video, Bitmap bitmap) {
        super();
        this.service = playerOneService;
        this.builder = builder;
        this.video = video;
        this.artwork = bitmap;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        PlayerOneService playerService = service;
        playerService.setCachedBitmap(artwork);
        Bitmap bitmap = artwork;
        MediaMetadataCompat.Builder builder = this.builder;
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        Video video = this.video;
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.getArtist());
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.getTrack());
        // Duration is read from the service at callback time, not when the load was requested.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerService.getDuration());
        MediaMetadataCompat metadata = builder.build();
        MediaSessionCompat session = playerService.getMediaSession();
        // With no media session, the metadata is built but dropped, while playback state and
        // notification are still refreshed.
        if (session != null) {
            session.setMetadata(metadata);
        }
        // Runs after setMetadata, so both refreshes happen once the session already holds the new
        // metadata.
        playerService.updatePlaybackState();
        playerService.refreshNotification(true);
    }

    @Override
    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
        Bitmap bitmap = obj;
        PlayerOneService playerService = service;
        playerService.setCachedBitmap(bitmap);
        MediaMetadataCompat.Builder builder = this.builder;
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        Video video = this.video;
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, video.getArtist());
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.getTrack());
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerService.getDuration());
        MediaMetadataCompat metadata = builder.build();
        MediaSessionCompat session = playerService.getMediaSession();
        if (session != null) {
            session.setMetadata(metadata);
        }
        playerService.updatePlaybackState();
        playerService.refreshNotification(true);
    }
}
