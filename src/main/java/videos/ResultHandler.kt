/*
 * kind chooses the branch and O the result type; for kind 1 the result must be a
 * FirebaseAuthUIAuthenticationResult, or the cast throws. The overlay branch ignores the result
 * and reads the permission from Settings itself.
 */
package videos

import android.app.Activity
import android.provider.Settings
import androidx.activity.result.ActivityResultCallback
import com.firebase.ui.auth.FirebaseAuthUIAuthenticationResult
import me.obratix.obratix.ui.displayVideos.DisplayVideosFragment

/**
 * The video list's activity results: kind 0 is back from the overlay permission settings and plays
 * the waiting video or offers the in-app player; kind 1 is the sign-in result.
 */
class ResultHandler<O>(private val fragment: DisplayVideosFragment, private val kind: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        if (kind == 0) {
            if (Settings.canDrawOverlays(fragment.requireContext())) fragment.onGranted()
            else fragment.showOverlayPermissionDialog()
        } else if ((result as FirebaseAuthUIAuthenticationResult).resultCode != Activity.RESULT_OK) {
            // A successful sign-in needs nothing here; only a failure is reported.
            fragment.showSnackbar("Sign in failed")
        }
    }
}
