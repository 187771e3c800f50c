// Stand-in for the official YouTube player's initialization result (see
// com.google.android.youtube.player.YouTubePlayer): never recoverable here.
package youtube

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

class InitializationResult {
    fun isRecoverable() = false

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("YouTube is not available").create()
}
