/*
 * Turns media button broadcasts into commands for the player service. Commands travel as
 * TO_SERVICE_BROADCAST_INTENT broadcasts through LocalBroadcaster, with the command code in the
 * TO_SERVICE_BROADCAST_KEY extra. Every other action, and every key not listed in the switch, is
 * ignored.
 */
package me.obratix.obratix.ui.floatingPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.view.KeyEvent;

import broadcast.LocalBroadcaster;

public final class PlayerOneServiceMediaButtonReceiver extends BroadcastReceiver {
   @Override public final void onReceive(Context context, Intent intent) {
      // A null intent gives a null action, which fails the equals check and ends the method.
      String action = intent != null ? intent.getAction() : null;
      if ("android.intent.action.MEDIA_BUTTON".equals(action)) {

         KeyEvent event;
         // API 33 added the typed getParcelableExtra overload; older releases use the untyped call
         // and check the type by hand.
         if (Build.VERSION.SDK_INT >= 33) {
            event = intent.getParcelableExtra("android.intent.extra.KEY_EVENT", KeyEvent.class);
         } else {
            Parcelable extra = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            event = extra instanceof KeyEvent ? (KeyEvent)extra : null;
         }

         // Only key releases are forwarded to the player service.
         if (event != null && event.getAction() == 1) {
            String key = "TO_SERVICE_BROADCAST_KEY";
            String broadcastAction = "TO_SERVICE_BROADCAST_INTENT";
            Intent serviceIntent;
            // Codes follow KeyEvent: 79 headset hook, 85 play/pause, 126 play and 127 pause all
            // send 11, while 87 next sends 9 and 88 previous sends 13.
            switch (event.getKeyCode()) {
               case 79:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 11);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
                  break;
               case 85:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 11);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
                  break;
               default:
                  break;
               case 87:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 9);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
                  break;
               case 88:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 13);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
                  break;
               case 126:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 11);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
                  break;
               case 127:
                  serviceIntent = new Intent(broadcastAction);
                  serviceIntent.putExtra(key, 11);
                  LocalBroadcaster.getInstance(context).sendBroadcast(serviceIntent);
            }
         }
      }
   }
}
