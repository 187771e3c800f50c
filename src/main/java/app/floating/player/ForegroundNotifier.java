/*
 * Turns a Notification callback into one of two PlayerOneService actions, chosen by kind. Kind 0
 * puts the service in the foreground with the notification; any other kind reposts it through
 * NotificationManager. Both paths use id 3, so a later notify replaces the foreground notification
 * in place.
 */
package app.floating.player;

import android.app.Notification;
import android.app.NotificationManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

public final class ForegroundNotifier implements Function1<Object, Unit> {
    public final int kind;
    public final PlayerOneService service;

    public ForegroundNotifier(PlayerOneService playerOneService, int i) {
        this.kind = i;
        this.service = playerOneService;
    }

    @Override
    public final Unit invoke(Object obj) {
        int i = this.kind;
        Unit value = Unit.INSTANCE;
        PlayerOneService service = this.service;
        Notification notification = (Notification) obj;
        switch (i) {
            case 0:
                // getClass() throws a NullPointerException on a null notification before any
                // system call is made.
                notification.getClass();
                service.startForeground(3, notification);
                return value;
            default:
                notification.getClass();
                Object systemService = service.getSystemService("notification");
                systemService.getClass();
                ((NotificationManager) systemService).notify(3, notification);
                return value;
        }
    }
}
