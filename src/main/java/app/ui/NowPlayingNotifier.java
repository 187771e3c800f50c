package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.q_2;
import android.support.v4.media.session.v_2;

import dj.l_2;

import g0.n_2;

import me.obratix.obratix.R;
import me.obratix.obratix.models.Video;
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

import q1.m_2;

/**
 * When the artwork bitmap arrives in c, builds and posts the now-playing media notification.
 */
public final class NowPlayingNotifier extends x7.b_2 {
   public final PlayerOneService service;
   public final v_2 mediaSession;
   public final PendingIntent contentIntent;
   public final Video video;
   public final String subtitle;
   public final boolean isPlaying;
   public final PendingIntent deleteIntent;
   public final NotificationManager notificationManager;
   public final l_2 callback;

   public NowPlayingNotifier(PlayerOneService service, v_2 mediaSession, PendingIntent contentIntent, Video video, String subtitle, boolean isPlaying, PendingIntent deleteIntent, NotificationManager notificationManager, l_2 callback) {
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
   public void c(Object resource) {
      Bitmap bitmap = (Bitmap)resource;
      t4.b_2 palette = new m_2(bitmap).a();
      // #403f4d is used when the palette has no matching swatch.
      int backgroundColor = palette.a(t4.e_2.e, Color.parseColor("#403f4d"));
      // The channel id must match the channel created below.
      n_2 builder = new n_2(service, "video_player");
      builder.r = backgroundColor;
      builder.e(bitmap);
      g2.c_2 style = new g2.c_2();
      // These indices follow the order the actions are added below. Reordering the actions changes
      // which ones they select.
      style.c = new int[]{0, 1, 2};
      v_2 session = this.mediaSession;
      style.d = session != null ? ((q_2) session.c).c : null;
      builder.f(style);
      builder.v.icon = R.drawable.ic_notification_play;
      builder.g = this.contentIntent;
      builder.s = 1;
      builder.e = n_2.c(this.video.getTrack());
      builder.f = n_2.c(this.video.getArtist());
      builder.m = n_2.c(this.subtitle);
      // Playback action codes: 16 previous, 2 pause, 4 play, 32 next, 1 stop
      builder.a(new g0.h(R.drawable.ic_skip_previous_40dp, "Previous", h2.a_2.a(this.service, 16L)));
      // One toggle action: Pause while playing, Play otherwise.
      builder.a(new g0.h(
         this.isPlaying ? R.drawable.ic_pause_48dp : R.drawable.ic_play_48dp,
         this.isPlaying ? "Pause" : "Play",
         h2.a_2.a(this.service, this.isPlaying ? 2L : 4L)
      ));
      builder.a(new g0.h(R.drawable.ic_skip_next_40dp, "Next", h2.a_2.a(this.service, 32L)));
      builder.a(new g0.h(R.drawable.ic_close_30dp, "Close", h2.a_2.a(this.service, 1L)));
      builder.o = true;
      builder.p = true;
      builder.d(16, false);
      builder.k = false;
      builder.d(2, true);
      builder.v.deleteIntent = this.deleteIntent;
      // Creating a channel that already exists is allowed. Android then updates only its name and
      // description, so importance or sound changes here won't reach existing installs.
      NotificationChannel channel = new NotificationChannel(
         "video_player", "Now Playing", NotificationManager.IMPORTANCE_DEFAULT
      );
      channel.setLightColor(Color.GREEN);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      // No sound, so track changes stay silent.
      channel.setSound(null, null);
      channel.setDescription("Notification for currently playing music video");
      this.notificationManager.createNotificationChannel(channel);
      Notification notification = builder.b();
      // The fixed id 3 makes each call replace the previous notification.
      this.notificationManager.notify(3, notification);
      this.callback.invoke(notification);
   }

   /**
    * A failed load posts no notification.
    */
   @Override
   public void l(Drawable errorDrawable) {
   }
}
