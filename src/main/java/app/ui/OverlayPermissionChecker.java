/*
 * Asks for permission to draw over other apps. When it is missing, the system settings page for
 * this package is opened; otherwise the callback runs straight away.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;

public final class OverlayPermissionChecker {
    public final Context context;
    public final OverlayGrantedCallback callback;

    public OverlayPermissionChecker(Context context, OverlayGrantedCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void requestOverlayPermission(ActivityResultLauncher<Intent> launcher) {
        if (!Settings.canDrawOverlays(context)) {
            // The settings result arrives through the launcher's own callback, and onGranted is
            // not run on this path.
            launcher.launch(new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())
            ));
        } else if (callback != null) {
            callback.onGranted();
        }
    }
}
