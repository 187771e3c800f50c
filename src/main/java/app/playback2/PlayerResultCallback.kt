package app.playback2

import android.app.Activity
import android.os.Build
import credentials.auth.i_2
import com.google.firebase.auth.FirebaseAuth
import fb.c_2
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment

// Mode 0 handles the notification permission result, the other mode the sign-in result.
class PlayerResultCallback(
    private val fragment: YoutubePlayerFragment,
    private val mode: Int
) : g.b_2<Any?> {
    override fun f(result: Any?) {
        when (mode) {
            0 -> {
                // Mode 0 expects a Boolean result; any other type throws ClassCastException here.
                val isGranted = result as Boolean
                if (isGranted) {
                    // The upper bound on currentVideoIndex is checked before the list is indexed.
                    if (fragment.playerInstance != null && fragment.videos.isNotEmpty() && fragment.currentVideoIndex < fragment.videos.size) {
                        val video = fragment.videos[fragment.currentVideoIndex]
                        // Even when the permission is granted, playback starts here only on API 33
                        // and above, and only when the POST_NOTIFICATIONS check returns 0.
                        if (Build.VERSION.SDK_INT >= 33 && c_2.c(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                            fragment.playerInstance?.let { player ->
                                PlaybackManager.startPlayback(fragment.requireContext(), player, video, fragment)
                                // The flag is cleared after one use, so "playVideo" is sent once
                                // per request.
                                if (fragment.notificationPermissionRequested) {
                                    (player as i_2).b(player.a, "playVideo")
                                    fragment.notificationPermissionRequested = false
                                }
                            }
                        }
                    }
                } else if (fragment.notificationPermissionRequested) {
                    // When the permission is denied, "playVideo" is still sent if this request had
                    // set the flag.
                    fragment.playerInstance?.let { player ->
                        (player as i_2).b(player.a, "playVideo")
                    }
                    fragment.notificationPermissionRequested = false
                }
            }
            else -> {
                val activityResult = result as d8.b_2
                val response = activityResult.a
                val resultCode = activityResult.b
                
                if (resultCode == Activity.RESULT_OK) {
                    fragment.currentUser = FirebaseAuth.getInstance().currentUser
                    fragment.currentUser?.let {
                        fragment.mDisplayVideosPresenter.onUserSignedIn(it)
                    }
                }
                
                // A failed result with a null response shows no message.
                if (resultCode != Activity.RESULT_OK && response != null) {
                    val error = response.f
                    if (error != null) {
                        // error.message is shown only when a is 1; every other value gets the
                        // generic text.
                        if (error.a == 1) {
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
