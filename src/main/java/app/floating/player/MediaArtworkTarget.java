package app.floating.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.v_2;

import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

import x7.b_2;

/**
 * Image load target that publishes session metadata and refreshes the notification. It uses the
 * loaded image on success and the bitmap given here on failure.
 */
public final class MediaArtworkTarget extends b_2 {
    public final Bitmap artwork;
    public final android.support.v4.media.d_2 builder;
    public final PlayerOneService service;
    public final Video video;

    public MediaArtworkTarget(PlayerOneService playerOneService, android.support.v4.media.d_2 builder, Video video, Bitmap bitmap) {
        super();
        this.service = playerOneService;
        this.builder = builder;
        this.video = video;
        this.artwork = bitmap;
    }

    @Override
    public final void l(Drawable drawable) {
    }

    @Override
    public final void g(Drawable errorDrawable) {
        PlayerOneService playerService = service;
        // Failure path that caches the bitmap passed at construction on the service and uses it as
        // artwork.
        Bitmap bitmap = playerService.cachedBitmap = artwork;
        android.support.v4.media.d_2 builder = this.builder;
        builder.c(bitmap);
        Video video = this.video;
        builder.e("android.media.metadata.ARTIST", video.getTrack());
        builder.e("android.media.metadata.TITLE", video.getArtist());
        builder.d(playerService.duration);
        MediaMetadataCompat metadata = builder.a();
        v_2 session = playerService.mediaSession;
        // Metadata is published only when a media session exists. The playback state and
        // notification refresh run either way.
        if (session != null) {
            session.L(metadata);
        }
        int flags = PlayerOneService.DEFAULT_FLAGS;
        playerService.updatePlaybackState();
        playerService.refreshNotification(true);
    }

    @Override
    public final void c(Object obj) {
        // Success path where the loaded bitmap replaces the cached one, then the same metadata
        // steps as g() follow.
        Bitmap bitmap = (Bitmap) obj;
        PlayerOneService playerService = service;
        playerService.cachedBitmap = bitmap;
        android.support.v4.media.d_2 builder = this.builder;
        builder.c(bitmap);
        Video video = this.video;
        builder.e("android.media.metadata.ARTIST", video.getTrack());
        builder.e("android.media.metadata.TITLE", video.getArtist());
        builder.d(playerService.duration);
        MediaMetadataCompat metadata = builder.a();
        v_2 session = playerService.mediaSession;
        if (session != null) {
            session.L(metadata);
        }
        playerService.updatePlaybackState();
        playerService.refreshNotification(true);
    }
}
