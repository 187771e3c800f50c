/*
 * Handles a click by opening the app's store listing, using the clicked view's context.
 */
package app.main.listeners;

import android.view.View;

import app.ui.AppUtils;

public final class ContextClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Object cache = AppUtils.cache;
        AppUtils.openAppInMarket(view.getContext());
    }
}
