// Stand-in for the official YouTube player's initialization result (see YouTubePlayer): never
// recoverable here.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

class YouTubeInitializationResult {
    fun isUserRecoverableError() = false

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("YouTube is not available").create()
}
