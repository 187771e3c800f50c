package app.floating.player;

import android.app.Notification;
import android.app.NotificationManager;

import dj.l_2;

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

import pi.w_2;

public final class ForegroundNotifier implements l_2 {
    public final int kind;
    public final PlayerOneService service;

    public ForegroundNotifier(PlayerOneService playerOneService, int i) {
        this.kind = i;
        this.service = playerOneService;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        w_2 value = w_2.a;
        PlayerOneService service = this.service;
        Notification notification = (Notification) obj;
        // Kind 0 makes the service foreground with this notification, and any other kind reposts
        // it. Both use id 3, so a repost replaces the foreground notification.
        switch (i) {
            case 0:
                int i2 = PlayerOneService.DEFAULT_FLAGS;
                // getClass() only forces a NullPointerException when the notification is null.
                notification.getClass();
                service.startForeground(3, notification);
                return value;
            default:
                int i3 = PlayerOneService.DEFAULT_FLAGS;
                notification.getClass();
                Object systemService = service.getSystemService("notification");
                systemService.getClass();
                ((NotificationManager) systemService).notify(3, notification);
                return value;
        }
    }
}
