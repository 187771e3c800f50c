/*
 * Acts as the Glide target for the track's artwork: the constructor captures everything the
 * notification needs, and onResourceReady uses it once the bitmap arrives. That method tints the
 * notification from the artwork and adds transport buttons that send media-button intents to the
 * service. It then makes sure the "video_player" channel exists, posts under id 3 and passes the
 * result to the callback.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

/**
 * When the artwork bitmap arrives in onResourceReady, builds and posts the now-playing media
 * notification.
 */
public final class NowPlayingNotifier extends CustomTarget<Bitmap> {
   public final PlayerOneService service;
   public final MediaSessionCompat mediaSession;
   public final PendingIntent contentIntent;
   public final Video video;
   public final String subtitle;
   public final boolean isPlaying;
   public final PendingIntent deleteIntent;
   public final NotificationManager notificationManager;
   public final Function1<Object, Unit> callback;

   public NowPlayingNotifier(PlayerOneService service, MediaSessionCompat mediaSession, PendingIntent contentIntent, Video video, String subtitle, boolean isPlaying, PendingIntent deleteIntent, NotificationManager notificationManager, Function1<Object, Unit> callback) {
      super();
      this.service = service;
      this.mediaSession = mediaSession;
      this.contentIntent = contentIntent;
      this.video = video;
      this.subtitle = subtitle;
      this.isPlaying = isPlaying;
      this.deleteIntent = deleteIntent;
      this.notificationManager = notificationManager;
      this.callback = callback;
   }

   @Override
   public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
      Bitmap bitmap = resource;
      // The palette is generated synchronously on the calling thread, and when the artwork has no
      // muted swatch the fixed fallback color is used.
      Palette palette = Palette.from(bitmap).generate();
      int backgroundColor = palette.getColorForTarget(Target.MUTED, Color.parseColor("#403f4d"));
      NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "video_player");
      builder.setColor(backgroundColor);
      builder.setLargeIcon(bitmap);
      androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
      // The indices follow the order of the addAction calls, so previous, play/pause and next show
      // in the compact view, while Close appears only when expanded.
      style.setShowActionsInCompactView(0, 1, 2);
      MediaSessionCompat session = this.mediaSession;
      // Without a session, a null token is set and the notification is linked to no media session.
      style.setMediaSession(session != null ? session.getSessionToken() : null);
      builder.setStyle(style);
      builder.setSmallIcon(R.drawable.ic_notification_play);
      builder.setContentIntent(this.contentIntent);
      builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      builder.setContentTitle(this.video.getTrack());
      builder.setContentText(this.video.getArtist());
      builder.setSubText(this.subtitle);
      // Playback action codes: 16 previous, 2 pause, 4 play, 32 next, 1 stop
      builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous_40dp, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
      // A single toggling slot: while playing it shows Pause and sends ACTION_PAUSE, otherwise it
      // shows Play and sends ACTION_PLAY. Because isPlaying is final, a new notifier is needed to
      // flip it.
      builder.addAction(new NotificationCompat.Action(
         this.isPlaying ? R.drawable.ic_pause_48dp : R.drawable.ic_play_48dp,
         this.isPlaying ? "Pause" : "Play",
         MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, this.isPlaying ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY)
      ));
      builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_40dp, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
      builder.addAction(new NotificationCompat.Action(R.drawable.ic_close_30dp, "Close", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_STOP)));
      builder.setColorized(true);
      // Not auto-cancelled, so tapping the notification leaves it posted; ongoing marks it as a
      // persistent notification.
      builder.setAutoCancel(false);
      builder.setShowWhen(false);
      builder.setOngoing(true);
      builder.setDeleteIntent(this.deleteIntent);
      // Built on every bitmap; creating a channel that already exists with this id does not reset
      // settings the user has changed. Its sound is disabled here.
      NotificationChannel channel = new NotificationChannel(
         "video_player", "Now Playing", NotificationManager.IMPORTANCE_DEFAULT
      );
      channel.setLightColor(Color.GREEN);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      channel.setSound(null, null);
      channel.setDescription("Notification for currently playing music video");
      // The channel must exist before notify, or a notification on "video_player" is not shown on
      // Android 8 and later.
      this.notificationManager.createNotificationChannel(channel);
      Notification notification = builder.build();
      // A fixed id means each post replaces the previous now-playing notification.
      this.notificationManager.notify(3, notification);
      this.callback.invoke(notification);
   }

   /**
    * No field holds the bitmap, so nothing needs releasing when Glide clears the load.
    */
   @Override
   public void onLoadCleared(Drawable errorDrawable) {
   }
}
