/*
 * One callback type serves the swipe-to-refresh layout and the activity-result launchers of the
 * playlist videos fragment. The type parameter O matches each launcher's result type, and kind
 * picks the cast that onActivityResult applies. The overlay branch checks the permission again
 * instead of reading the result, and the sign-in branch loads the playlist on success or shows a
 * toast on failure.
 */
package app.listeners

import android.app.Activity
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.firebase.ui.auth.FirebaseAuthUIAuthenticationResult
import com.firebase.ui.auth.IdpResponse

// Handles pull to refresh (kind 0), the overlay permission result (kind 1) and the sign-in result
// (any other kind).
class PlaylistVideosCallback<O>(
    val fragment: PlaylistVideosFragment,
    val kind: Int
) : SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<O> {

    /** Pull to refresh reloads the recommendations. */
    override fun onRefresh() {
        fragment.videos.clear()
        fragment.mPlaylistVideosPresenter.loadRecommendations()
    }

    override fun onActivityResult(result: O) {
        when (kind) {
            1 -> {
                result as ActivityResult
                // The result code is ignored. Only the current state reported by
                // Settings.canDrawOverlays decides between onGranted and the denied dialog.
                if (Settings.canDrawOverlays(fragment.permissionHelper.context)) {
                    fragment.onGranted()
                } else {
                    fragment.showPermissionDeniedDialog()
                }
            }
            else -> {
                // sign-in result
                val activityResult = result as FirebaseAuthUIAuthenticationResult
                val res: IdpResponse? = activityResult.idpResponse
                val resultCode: Int = activityResult.resultCode
                if (resultCode == Activity.RESULT_OK) {
                    val user = FirebaseAuth.getInstance().currentUser!!
                    fragment.currentUser = user
                    fragment.mPlaylistVideosPresenter.loadPlaylistVideos(fragment.mCurrentPlaylist, user)
                }
                // A failure with a null IdpResponse shows no toast. FirebaseUI returns a null
                // response when the user backs out of the sign-in flow.
                if (resultCode != Activity.RESULT_OK && res != null) {
                    val error = res.error
                    // Only error code 1 adds the error's message to the toast. Any other code, or
                    // a null error, shows the plain text.
                    if (error != null && error.errorCode == 1) {
                        Toast.makeText(fragment.requireContext(), "Sign in failed: ${error.message}", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(fragment.requireContext(), "Sign in failed", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
