/*
 * Handles two kinds of activity result for YoutubePlayerFragment: mode 0 a notification permission
 * request, any other mode a FirebaseUI sign-in. The permission path starts playback notifications
 * through PlaybackManager and resumes the player if notificationPermissionRequested was set. The
 * sign-in path stores the signed-in user on the fragment and hands it to the presenter, or shows a
 * failure message.
 */
package app.playback2

import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import com.firebase.ui.auth.FirebaseAuthUIAuthenticationResult
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

// Mode 0 handles the notification permission result, the other mode the sign-in result.
class PlayerResultCallback(
    private val fragment: YoutubePlayerFragment,
    private val mode: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                // A null or non-Boolean result throws here.
                val isGranted = result as Boolean
                if (isGranted) {
                    if (fragment.youTubePlayer != null && fragment.videoList.isNotEmpty() && fragment.currentVideoIndex < fragment.videoList.size) {
                        val video = fragment.videoList[fragment.currentVideoIndex]
                        // 0 is PackageManager.PERMISSION_GRANTED. Below API 33 nothing starts here
                        // even when the result is granted.
                        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                            fragment.youTubePlayer?.let { player ->
                                PlaybackManager.startPlayback(fragment.requireContext(), player, video, fragment)
                                // The flag is cleared after play(), so only a request that was
                                // flagged resumes playback, and it does so once.
                                if (fragment.notificationPermissionRequested) {
                                    player.play()
                                    fragment.notificationPermissionRequested = false
                                }
                            }
                        }
                    }
                } else if (fragment.notificationPermissionRequested) {
                    fragment.youTubePlayer?.let { player ->
                        player.play()
                    }
                    fragment.notificationPermissionRequested = false
                }
            }
            else -> {
                val activityResult = result as FirebaseAuthUIAuthenticationResult
                val response = activityResult.idpResponse
                val resultCode = activityResult.resultCode
                
                if (resultCode == Activity.RESULT_OK) {
                    fragment.currentUser = FirebaseAuth.getInstance().currentUser
                    fragment.currentUser?.let {
                        fragment.mDisplayVideosPresenter.onUserSignedIn(it)
                    }
                }
                
                // A cancelled sign-in with no idpResponse shows nothing. Only errorCode 1 puts the
                // error's own message into the text.
                if (resultCode != Activity.RESULT_OK && response != null) {
                    val error = response.error
                    if (error != null) {
                        if (error.errorCode == 1) {
                            fragment.showMessage("Sign in failed: ${error.message}")
                        } else {
                            fragment.showMessage("Sign in failed")
                        }
                    } else {
                        fragment.showMessage("Sign in failed")
                    }
                }
            }
        }
    }
}
