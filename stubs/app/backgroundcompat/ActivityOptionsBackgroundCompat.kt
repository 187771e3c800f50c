// Stand-in for androidx.browser's ActivityOptions helper for API 36 (androidx.browser is not on the
// class path), named by the merged class app.auth.ui.AuthTabsBinder: records whether the tab may
// interact with the app in the background.
package app.backgroundcompat

import android.app.ActivityOptions

object ActivityOptionsBackgroundCompat {
    @JvmStatic
    fun setBackgroundInteractionAllowed(options: ActivityOptions, allowed: Boolean) {
        options.setPendingIntentBackgroundActivityStartMode(
            if (allowed) ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED else ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_DENIED)
    }
}
