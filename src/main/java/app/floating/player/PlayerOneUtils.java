/*
 * Starts the floating player after checking the network and overlay permission, or hands a new
 * position and playlist name to an instance that is already running. The list of items is never
 * put in an intent. It is stored in SharedLists.items, and both intents carry an empty videos
 * list.
 */
package app.floating.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import app.ui.AppUtils;
import app.ui.SharedLists;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService;

public final class PlayerOneUtils {
    /**
     * If PlayerOneService is already running, it gets the position and playlist name through
     * LocalBroadcastManager as a broadcast with key 8. Otherwise the service is started with them.
     * Both paths send an empty videos list.
     */
    public static void startOrUpdatePlayer(int i, Context context, String str) {
        Object systemService = context.getSystemService("activity");
        systemService.getClass();
        // Integer.MAX_VALUE asks for every running service. Only an entry whose class name equals
        // PlayerOneService counts as running.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = ((ActivityManager) systemService).getRunningServices(Integer.MAX_VALUE);
        runningServiceInfos.getClass();
        if (!runningServiceInfos.isEmpty()) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                if (PlayerOneService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    Intent intent = new Intent("TO_SERVICE_BROADCAST_INTENT");
                    intent.putExtra("TO_SERVICE_BROADCAST_KEY", 8);
                    intent.putParcelableArrayListExtra("videos_key", new ArrayList<>());
                    intent.putExtra("play_position", i);
                    intent.putExtra("playlist_name", str);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Stops at the first match, so the service is not also started.
                    return;
                }
            }
        }
        // Reached when the list is empty or has no PlayerOneService entry.
        Intent intent2 = new Intent(context, PlayerOneService.class);
        intent2.putParcelableArrayListExtra("videos_key", new ArrayList<>());
        intent2.putExtra("play_position", i);
        intent2.putExtra("playlist_name", str);
        context.startService(intent2);
    }

    public static void startFloatingPlayer(int startingPosition, Context context, String playlistName, List data) {
        data.getClass();
        playlistName.getClass();
        // Set before any check, so the items change even when the player does not start because
        // the network or permission is missing.
        SharedLists.items = data;
        // The network is checked before the overlay permission, so without a network the user sees
        // only the connection toast.
        if (AppUtils.isNetworkAvailable(context)) {
            if (Settings.canDrawOverlays(context)) {
                // Any exception from starting or broadcasting is logged and not rethrown to the
                // caller.
                try {
                    startOrUpdatePlayer(startingPosition, context, playlistName);
                    return;
                } catch (Exception e) {
                    Log.e("PlayerOneUtils", "Failed to start PlayerOneService", e);
                    return;
                }
            } else {
                Log.w("PlayerOneUtils", "Overlay permission not granted. Cannot start floating player.");
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(context, "Overlay permission is required for floating player", 1).show();
                return;
            }
        }
        Toast.makeText(context, "No internet connection", 1).show();
        data.size();
    }
}
