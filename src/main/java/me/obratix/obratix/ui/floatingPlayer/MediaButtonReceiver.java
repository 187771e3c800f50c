/*
 * Broadcast receiver that turns media button presses into local broadcasts on
 * TO_SERVICE_BROADCAST_INTENT, with a command number in TO_SERVICE_BROADCAST_KEY. It handles only
 * MEDIA_BUTTON intents whose KeyEvent has action 1. The key code picks the command, and keys it
 * does not list send nothing.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.Intrinsics;

public final class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        logMessage("MediabuttonReciver : onReceive");
        // A null intent or any other action compares unequal, and the receiver returns without
        // doing anything.
        if (Intrinsics.areEqual("android.intent.action.MEDIA_BUTTON", intent == null ? null : intent.getAction())) {
            boolean z = true;
            KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // A missing KEY_EVENT extra, or any event action other than 1, leaves z false, so the
            // switch is skipped.
            if (event == null || event.getAction() != 1) {
                z = false;
            }
            if (z) {
                // Media keys are forwarded to the player service as command codes
                Intent broadcastIntent;
                // The keys logged as headset hook, play/pause, play and pause all map to command
                // 11, so play and pause are not told apart; next maps to 9 and previous to 13. For
                // example, key code 87 sends an intent with TO_SERVICE_BROADCAST_KEY set to 9.
                switch (event.getKeyCode()) {
                    case 79:
                        logMessage("KEYCODE_HEADSETHOOK");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
                        break;
                    case 85:
                        logMessage("KEYCODE_MEDIA_PLAY_PAUSE");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
                        break;
                    case 87:
                        logMessage("KEYCODE_MEDIA_NEXT");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 9);
                        break;
                    case 88:
                        logMessage("KEYCODE_MEDIA_PREVIOUS");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 13);
                        break;
                    case 126:
                        logMessage("KEYCODE_MEDIA_PLAY");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
                        break;
                    case 127:
                        logMessage("KEYCODE_MEDIA_PAUSE");
                        broadcastIntent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                        broadcastIntent.putExtra("TO_SERVICE_BROADCAST_KEY", 11);
                        break;
                    default:
                        logMessage("MediaButtonReceiver : Unknown KeyEvent");
                        // Unlisted keys return here, before the context check, so they never
                        // broadcast.
                        return;
                }
                // A null context throws here, after the key has matched, so that command is not
                // sent.
                Intrinsics.checkNotNull(context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            }
        }
    }

    private final void logMessage(String message) {
        Log.d("MediaButtonReceiver", message);
    }
}
