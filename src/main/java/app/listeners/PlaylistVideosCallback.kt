package app.listeners

import android.app.Activity
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import s5.i_2

// Handles the overlay permission result (kind 1) and the sign-in result (any other kind).
class PlaylistVideosCallback(
    val fragment: PlaylistVideosFragment,
    val kind: Int
) : i_2, g.b_2 {

    /**
     * Kind 1 is the overlay-permission result; any other kind is read as a sign-in result, so a
     * mismatched kind fails the cast.
     */
    override fun f(result: Any?) {
        when (kind) {
            1 -> {
                result as g.a_2
                // Permission is re-read from Settings rather than taken from the result.
                if (Settings.canDrawOverlays(fragment.permissionHelper.context)) {
                    fragment.onOverlayPermissionGranted()
                } else {
                    fragment.showPermissionDeniedDialog()
                }
            }
            else -> {
                // sign-in result
                val activityResult = result as d8.b_2
                val res: c8.j_2? = activityResult.a
                val resultCode: Int = activityResult.b
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes RESULT_OK always leaves a signed-in user; `!!` throws otherwise.
                    val user = FirebaseAuth.getInstance().currentUser!!
                    fragment.currentUser = user
                    fragment.mPlaylistVideosPresenter.loadPlaylistVideos(fragment.mCurrentPlaylist, user)
                }
                // A non-OK result with a null response gets no toast.
                if (resultCode != Activity.RESULT_OK && res != null) {
                    val error = res.f
                    // Only error code 1 shows its message.
                    if (error != null && error.a == 1) {
                        ub.h.g(fragment.requireContext(), "Sign in failed: ${error.message}", 0).h()
                    } else {
                        ub.h.g(fragment.requireContext(), "Sign in failed", 0).h()
                    }
                }
            }
        }
    }
}
