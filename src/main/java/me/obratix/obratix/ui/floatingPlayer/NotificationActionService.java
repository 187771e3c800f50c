package me.obratix.obratix.ui.floatingPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import b1.a_2;

import sd.h_2;

public final class NotificationActionService extends Service {
    public NotificationActionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only handles start commands.
        return null;
    }


    // Forwards notification actions to the player service as command codes.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logMessage("onStartCommand");
        h_2.c(intent);
        logMessage(intent.getAction());
        // Each action is checked on its own, but an intent has one action, so at most one command
        // is sent per start.
        if (h_2.a(intent.getAction(), "action_play_pause")) {
            Intent intent2 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            // Codes match the media button mapping: 11 play/pause, 13 previous, 9 next, and 14
            // close.
            intent2.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
            a_2.b(getApplicationContext()).d(intent2);
        }
        if (h_2.a(intent.getAction(), "action_previous")) {
            Intent intent3 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent3.putExtra("TO_SERVICE_BROADCAST_KEY", 13);
            a_2.b(getApplicationContext()).d(intent3);
        }
        if (h_2.a(intent.getAction(), "action_next")) {
            Intent intent4 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent4.putExtra("TO_SERVICE_BROADCAST_KEY", 9);
            a_2.b(getApplicationContext()).d(intent4);
        }
        if (h_2.a(intent.getAction(), "action_close")) {
            Intent intent5 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent5.putExtra("TO_SERVICE_BROADCAST_KEY", 14);
            a_2.b(getApplicationContext()).d(intent5);
        }
        // The service stops after every command, so each notification tap is its own short start.
        stopSelf();
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    private final void logMessage(String msg) {
        h_2.c(msg);
        Log.d("NotificationService: ", msg);
    }

    @Override
    public void onDestroy() {
        logMessage("onDestroy");
        super.onDestroy();
    }
}
