package config;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import me.obratix.obratix.models.APIKey;
import me.obratix.obratix.models.SecurePref;

/**
 * Stores the API keys read from app-config/api-keys (AppUtils.fetchApiKeys) in SecurePref, as the
 * last kind of app.coroutines.ApiTaskCoroutine does; an empty key never replaces a stored one.
 */
public final class ApiKeysListener implements ValueEventListener {
    private final Context context;

    public ApiKeysListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        try {
            if (!snapshot.exists()) {
                return;
            }
            APIKey apiKey = snapshot.getValue(APIKey.class);
            SecurePref prefs = new SecurePref(context);
            // The quota flag is reset only when the YouTube key actually changes.
            if (apiKey.getYoutube_api_key().length() > 0 && !prefs.getYtApiKey().equals(apiKey.getYoutube_api_key())) {
                prefs.setYtApiKey(apiKey.getYoutube_api_key());
                prefs.setQuotaHit(false);
            }
            if (apiKey.getSpotify_client_id().length() > 0) {
                prefs.setSpotifyClientID(apiKey.getSpotify_client_id());
            }
            if (apiKey.getSpotify_client_secret().length() > 0) {
                prefs.setSpotifyClientSecret(apiKey.getSpotify_client_secret());
            }
        } catch (Exception e) {
            Log.e("AppUtils", "Error updating secure prefs", e);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Log.e("AppUtils", "Reading the API keys failed: " + error.getMessage());
    }
}
