/*
 * Serves two framework callbacks for whichever screen is held in target, and kind picks the cast
 * and the branch. As an activity result callback it reads each returned result and calls back into
 * that fragment. As a TabLayoutMediator strategy it labels each tab the mediator fills from a
 * TabAdapter. The same object can be registered with the Activity Result API or passed to a
 * mediator, but it only works where target matches what the kind or the tab path expects.
 */
package actions

import android.provider.Settings
import androidx.activity.result.ActivityResultCallback
import adapters.TabAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

/**
 * Activity result callback whose action depends on kind; target is the screen that registered it.
 * Kind 4: SpotifyImportFragment is back from Spotify login.
 * Kind 11: the Discover tab is back from the overlay permission settings, and either plays the
 * pending request or offers the in-app player.
 * Kind 15: the My Music tab is back from sign-in; its auth state listener shows the signed-in tabs.
 * Kind 16: names the My Music tabs from the titles of the TabAdapter in target.
 */
class Action<T>(private val target: Any?, private val kind: Int) : ActivityResultCallback<T>,
    TabLayoutMediator.TabConfigurationStrategy {
    /** Kind 23: a media session's command for the payload (app.runnables.DispatchTask kind 6). */
    constructor(target: Any?, payload: Any?, kind: Int) : this(target, kind)

    /**
     * The label is read by position from target's titles, so target must be a TabAdapter with a
     * title at every tab position. With titles ["Playlists", "Liked"], position 1 gets "Liked".
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = (target as TabAdapter).titles[position]
    }

    override fun onActivityResult(result: T) {
        // Kinds other than 4 and 11 match no branch and leave the result unused.
        when (kind) {
            4 -> {
                // Back from Spotify login: the token is kept for an hour, then the playlists load.
                val fragment = target as me.obratix.obratix.ui.spotifyImport.SpotifyImportFragment
                // The result must be an ActivityResult, because its result code and intent are
                // what the Spotify SDK parses into a response.
                val activityResult = result as androidx.activity.result.ActivityResult
                val response = com.spotify.sdk.android.auth.AuthorizationClient.getResponse(activityResult.resultCode, activityResult.data)
                // Any other response type, such as an error or an empty response, ends in the
                // failure toast and loads nothing.
                if (response.type == com.spotify.sdk.android.auth.AuthorizationResponse.Type.TOKEN) {
                    fragment.requireContext().getSharedPreferences("SPOTIFY_PLAYLIST_AUTH_TOKEN_PREF", 0).edit()
                        .putString("SPOTIFY_PLAYLIST_AUTH_TOKEN", response.accessToken)
                        .putLong("PLAYLIST_TOKEN_EXPIRE_TIME", System.currentTimeMillis()).apply()
                    // The fetch gets the token directly, so it does not depend on the asynchronous
                    // apply having written the preferences.
                    fragment.fetchUserPlaylists(response.accessToken)
                } else {
                    fragment.showToast("Spotify authentication failed")
                }
            }
            11 -> {
                val fragment = target as DiscoverFragment
                // The permission is checked again on return because the user may leave settings
                // without granting it. The result value itself is never read.
                if (Settings.canDrawOverlays(fragment.requireContext())) {
                    fragment.onGranted()
                } else {
                    fragment.showInAppPlayerDialog()
                }
            }
        }
    }
}
