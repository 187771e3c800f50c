package app.search;

import android.provider.Settings;
import android.widget.Toast;

import app.parcel.ParcelData;
import app.parcel.ResultCallback;
import app.signin.ActivityResult;
import app.ui.OverlayPermissionChecker;
import me.obratix.obratix.ui.search.SearchFragment;

/**
 * Mode 0 handles the overlay permission result. Any other mode handles the sign-in activity
 * result.
 */
public final class SearchPermissionCallback implements ResultCallback {
    public final int mode;
    public final SearchFragment fragment;

    public SearchPermissionCallback(SearchFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // app.parcel.ResultCallback
    public final void onResult(Object obj) {
        SearchFragment searchFragment = this.fragment;
        switch (this.mode) {
            case 0:
                ((ParcelData) obj).getClass();
                // Rechecks the live permission instead of trusting the returned data. A denial
                // shows the dialog again.
                if (Settings.canDrawOverlays(((OverlayPermissionChecker) searchFragment.overlayPermissionLazy.getValue()).context)) {
                    searchFragment.onGranted();
                    return;
                } else {
                    searchFragment.showOverlayPermissionDialog();
                    return;
                }
            default:
                // -1 is Activity.RESULT_OK. Any other code, including a cancel, counts as a failed
                // sign-in.
                if (((ActivityResult) obj).resultCode == -1) {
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
