/*
 * Handles incoming push messages and new registration tokens. onMessageReceived walks the message
 * bundle and fills message.data with the bundle's plain string entries when it is still null.
 * onNewToken stores the latest token under FCM_TOKEN_KEY in the FCM_PREF_KEY preferences file.
 */
package me.obratix.obratix.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
   @Override
   public final void onMessageReceived(RemoteMessage message) {
      // The message fields are read here, but none of the values is used.
      BaseBundle bundle = message.bundle;
      if (bundle.getString("google.message_id") == null) {
         bundle.getString("message_id");
      }

      bundle.getString("message_type");
      bundle.getString("from");
      String priority = bundle.getString("google.delivered_priority");
      priorityCheck: {
         // When no delivered priority exists and priority_reduced is "1", the block is left early;
         // otherwise the original google.priority is read.
         if (priority == null) {
            if ("1".equals(bundle.getString("google.priority_reduced"))) {
               break priorityCheck;
            }
            priority = bundle.getString("google.priority");
         }

         if (!"high".equals(priority)) {
            "normal".equals(priority);
         }
      }

      Object sentTime = bundle.get("google.sent_time");
      // A Long passes untouched, and a string that fails to parse only logs a warning.
      if (!(sentTime instanceof Long) && sentTime instanceof String) {
         try {
            Long.parseLong((String) sentTime);
         } catch (NumberFormatException e) {
            Log.w("FirebaseMessaging", "Invalid sent time: " + sentTime);
         }
      }

      // The map is built only once; a later call sees non-null data and skips the loop.
      if (message.data == null) {
         ArrayMap<String, String> data = new ArrayMap<>(0);
         for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
               String text = (String) value;
               // Only string values survive and reserved keys are dropped, so
               // {"score":"5","from":"x","gcm.n.e":"1"} yields {score=5}.
               if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                  data.put(key, text);
               }
            }
         }

         message.data = data;
      }

      Objects.toString(message.data);
   }

   @Override public final void onNewToken(String token) {
      Context applicationContext = getApplicationContext();
      // Mode 0 is private mode, and apply writes asynchronously, so each new token replaces the
      // earlier one without blocking.
      SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("FCM_PREF_KEY", 0);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("FCM_TOKEN_KEY", token);
      editor.apply();
   }
}
