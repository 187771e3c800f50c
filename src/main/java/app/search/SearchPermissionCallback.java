/*
 * Receives activity results for the search fragment, and the mode fixed at construction says which
 * request the result belongs to. Mode 0 follows the overlay permission screen: it asks the system
 * whether overlays may be drawn, then calls onGranted, or shows the permission dialog again. Any
 * other mode treats the result as a sign-in. A result code of -1, Android's RESULT_OK, shows a
 * success toast and starts observing favorites; any other code shows a failure toast.
 */
package app.search;

import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import overlay.OverlayPermissionHelper;
import me.obratix.obratix.ui.search.SearchFragment;

public final class SearchPermissionCallback implements ActivityResultCallback<Object> {
    public final int mode;
    public final SearchFragment fragment;

    public SearchPermissionCallback(SearchFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        SearchFragment searchFragment = this.fragment;
        switch (this.mode) {
            case 0:
                ((ActivityResult) obj).getClass();
                // The returned result is not read here; only Settings.canDrawOverlays decides,
                // checked against the helper's context.
                if (Settings.canDrawOverlays(((OverlayPermissionHelper) searchFragment.getOverlayPermissionHelper()).getContext())) {
                    searchFragment.onGranted();
                    return;
                } else {
                    searchFragment.showOverlayPermissionDialog();
                    return;
                }
            default:
                if (((ActivityResult) obj).getResultCode() == -1) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(searchFragment.requireContext(), "Signed in!", 0).show();
                    searchFragment.observeFavorites();
                    return;
                } else {
                    Toast.makeText(searchFragment.requireContext(), "Sign in failed", 0).show();
                    return;
                }
        }
    }
}
