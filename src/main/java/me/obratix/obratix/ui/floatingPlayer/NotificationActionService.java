/*
 * Started service that maps notification action strings to local broadcasts on
 * TO_SERVICE_BROADCAST_INTENT and stops itself after every start. action_play_pause sends command
 * 11, action_previous 13, action_next 9 and action_close 14. The first three match the codes
 * MediaButtonReceiver sends for the same keys.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationActionService extends Service {
    public NotificationActionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reachable only through
        // startService-style intents.
        return null;
    }


    // Forwards notification actions to the player service as command codes.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logMessage("onStartCommand");
        // A null intent throws here. An intent without an action throws in logMessage on the next
        // line, before any broadcast.
        Intrinsics.checkNotNull(intent);
        logMessage(intent.getAction());
        // The four checks are separate ifs, but an action can equal only one string, so at most
        // one broadcast goes out; other actions send none.
        if (Intrinsics.areEqual(intent.getAction(), "action_play_pause")) {
            Intent intent2 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent2.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
        }
        if (Intrinsics.areEqual(intent.getAction(), "action_previous")) {
            Intent intent3 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent3.putExtra("TO_SERVICE_BROADCAST_KEY", 13);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent3);
        }
        if (Intrinsics.areEqual(intent.getAction(), "action_next")) {
            Intent intent4 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent4.putExtra("TO_SERVICE_BROADCAST_KEY", 9);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent4);
        }
        if (Intrinsics.areEqual(intent.getAction(), "action_close")) {
            Intent intent5 = new Intent("TO_SERVICE_BROADCAST_INTENT");
            intent5.putExtra("TO_SERVICE_BROADCAST_KEY", 14);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent5);
        }
        // stopSelf runs whatever the action was, so each start is one short run of the service.
        stopSelf();
        return 2;
    }

    private final void logMessage(String msg) {
        Intrinsics.checkNotNull(msg);
        Log.d("NotificationService: ", msg);
    }

    @Override
    public void onDestroy() {
        logMessage("onDestroy");
        super.onDestroy();
    }
}
