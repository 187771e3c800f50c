/*
 * Stores the YouTube key, the Spotify client credentials and a quota flag in one private
 * SharedPreferences file. Each property reads its key afresh on every get. Each set goes through
 * apply(), which updates memory at once and writes to disk in the background.
 */
package me.obratix.obratix.models

import android.content.Context
import android.util.Base64

/** Keeps the downloaded API keys in the app's private preferences. */
class SecurePref(context: Context) {

    private val prefs = context.getSharedPreferences("SECURE_PREF_KEY", Context.MODE_PRIVATE)

    /**
     * A key never set reads as the empty string, so callers test isEmpty rather than null.
     */
    var ytApiKey: String
        get() = prefs.getString("YT_API_KEY", "")!!
        set(value) = prefs.edit().putString("YT_API_KEY", value).apply()

    var quotaHit: Boolean
        get() = prefs.getBoolean("QUOTA_HIT", false)
        set(value) = prefs.edit().putBoolean("QUOTA_HIT", value).apply()

    var spotifyClientID: String
        get() = prefs.getString("SPOTIFY_CLIENT_ID", "")!!
        set(value) = prefs.edit().putString("SPOTIFY_CLIENT_ID", value).apply()

    /**
     * spotifyAuthKey below builds its header from this and spotifyClientID: id "a" and secret "b"
     * give "a:b", encoded as "Basic YTpi". NO_WRAP keeps a line break out of the header.
     */
    var spotifyClientSecret: String
        get() = prefs.getString("SPOTIFY_CLIENT_SECRET", "")!!
        set(value) = prefs.edit().putString("SPOTIFY_CLIENT_SECRET", value).apply()

    /** The Basic authorization of the Spotify client ("id:secret" in Base64), empty without both. */
    val spotifyAuthKey: String
        get() = if (spotifyClientID.isEmpty() || spotifyClientSecret.isEmpty()) ""
        else "Basic " + Base64.encodeToString("$spotifyClientID:$spotifyClientSecret".toByteArray(), Base64.NO_WRAP)
}
