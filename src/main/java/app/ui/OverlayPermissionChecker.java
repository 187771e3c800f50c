package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.parcel.c_2;

public final class OverlayPermissionChecker {
    public final Context context;
    public final OverlayGrantedCallback callback;

    public OverlayPermissionChecker(Context context, OverlayGrantedCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Without overlay permission, opens this package's overlay settings page through the launcher
     * and does not call the callback. With permission, calls the callback, or does nothing when it
     * is null.
     */
    public final void requestOverlayPermission(c_2 launcher) {
        if (!Settings.canDrawOverlays(context)) {
            launcher.a(new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())
            ));
        } else if (callback != null) {
            callback.onGranted();
        }
    }
}
