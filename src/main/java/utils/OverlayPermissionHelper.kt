/*
 * requestPermission and handleActivityResult work as a pair. The host opens the settings screen
 * through the first and must pass its activity-result request code to the second, which reads the
 * permission again rather than using a result code.
 */
package utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * The standalone players' overlay ("draw over other apps") permission: checks it, opens its
 * setting, and tells the listener how the setting was left.
 */
class OverlayPermissionHelper(private val activity: Activity, private val listener: OverlayPermissionListener) {
    /** Either answer may be left alone; the screen then just checks again on its next play. */
    interface OverlayPermissionListener {
        fun onPermissionGranted() {}
        fun onPermissionDenied() {}
    }

    /**
     * Settings.canDrawOverlays exists from API 23 on.
     */
    fun hasPermission() = Settings.canDrawOverlays(activity)

    @Suppress("DEPRECATION")
    fun requestPermission() {
        // The package URI opens the setting for this app directly.
        activity.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)),
            REQUEST_CODE,
        )
    }

    /** Only the result of requestPermission is answered. */
    fun handleActivityResult(requestCode: Int) {
        if (requestCode != REQUEST_CODE) return
        if (hasPermission()) listener.onPermissionGranted() else listener.onPermissionDenied()
    }

    companion object {
        const val REQUEST_CODE = 5469
    }
}
