/*
 * Sends the user to the system screen where this app can be allowed to draw over other apps.
 */
package overlay

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.net.toUri

/** Checks and requests the overlay ("draw over other apps") permission for the context's package. */
class OverlayPermissionHelper(val context: Context) {
    /** Opens the overlay setting of this app; the launcher's callback checks the permission again. */
    fun requestOverlayPermission(launcher: ActivityResultLauncher<Intent>) {
        // The package: URI opens the setting for this app alone. The launcher's result says
        // nothing about the grant, so the permission must be checked again.
        launcher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:${context.packageName}".toUri()))
    }
}
