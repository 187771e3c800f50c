// Stand-in for androidx.browser's ActivityOptions helper for API 34 (androidx.browser is not on the
// class path), named by the merged class app.auth.ui.AuthTabsBinder: lets the tab share the caller's
// identity.
package app.optionscompat

import android.app.ActivityOptions

object ActivityOptionsCompat {
    @JvmStatic
    fun configure(options: ActivityOptions) {
        options.setShareIdentityEnabled(true)
    }
}
