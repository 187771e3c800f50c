/*
 * Database listener that copies the config's forceYTPlayer switch into the SETTINGS_PREF_KEY
 * preferences, the file where ConnectivityHelper also keeps its ads switch. versionPath only
 * labels the log line when the listener is cancelled.
 */
package listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import me.obratix.obratix.models.AppConfig;

/**
 * MainActivity's listener on this version's app config (app-config/v2-38): each new value stores
 * FORCE_YT_PLAYER, as the config read in app.playback2.PlayerSetupLambda (kind 2) does.
 */
public final class ValueListeners implements ValueEventListener {
    private final Context context;
    private final String versionPath;

    public ValueListeners(Context context, String versionPath) {
        this.context = context;
        this.versionPath = versionPath;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing snapshot or a null config leaves the stored FORCE_YT_PLAYER value untouched.
        if (!snapshot.exists()) {
            return;
        }
        // Fields missing from the node keep the AppConfig defaults, so a config without
        // forceYTPlayer stores false.
        AppConfig config = snapshot.getValue(AppConfig.class);
        if (config != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SETTINGS_PREF_KEY", Context.MODE_PRIVATE).edit();
            editor.putBoolean("FORCE_YT_PLAYER", config.getForceYTPlayer());
            // apply writes in the background, while readers of the preferences see the new value
            // at once.
            editor.apply();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A cancelled listener is only logged at debug level, and the stored switch stays as it
        // was.
        Log.d("MainActivity", "app-config/" + versionPath + ": " + error.getMessage());
    }
}
