/*
 * Realtime Database listener that reads a snapshot as an APIKey and merges its non-empty fields
 * into SecurePref, one setter per key. Every data change repeats the merge, so a later change to
 * the remote record replaces the stored values field by field.
 */
package config;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import me.obratix.obratix.models.APIKey;
import me.obratix.obratix.models.SecurePref;

/** Copies the API keys read from app-config/api-keys into SecurePref. */
public final class ApiKeysListener implements ValueEventListener {
    private final Context context;

    public ApiKeysListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Any failure is logged and swallowed.
        try {
            // A missing node writes nothing, so any keys stored earlier stay in place.
            if (!snapshot.exists()) {
                return;
            }
            // getValue maps the snapshot's children onto APIKey's properties by name.
            APIKey apiKey = snapshot.getValue(APIKey.class);
            // A new SecurePref is built from the stored context on each change.
            SecurePref prefs = new SecurePref(context);
            // An empty YouTube key leaves the stored key and quota flag unchanged. The quota flag
            // is reset only when the key actually changes.
            if (apiKey.getYoutube_api_key().length() > 0 && !prefs.getYtApiKey().equals(apiKey.getYoutube_api_key())) {
                prefs.setYtApiKey(apiKey.getYoutube_api_key());
                prefs.setQuotaHit(false);
            }
            // An empty value never overwrites a stored one.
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

    /**
     * A cancelled read changes nothing, so the keys stay as last stored.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }
}
