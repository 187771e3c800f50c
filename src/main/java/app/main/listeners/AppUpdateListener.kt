/*
 * Starts the Play in-app update flow for MainActivity when given an AppUpdateInfo. Because it
 * implements (AppUpdateInfo) -> Unit, it can be passed wherever such a callback is expected. The
 * which value picks one of two checks. Both paths start an immediate flow on the activity's
 * appUpdateManager, and authLauncher receives the flow's result.
 */
package app.main.listeners

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import me.obratix.obratix.ui.main.MainActivity

class AppUpdateListener(
    private val mainActivity: MainActivity, private val which: Int,
) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        // Mode 0 resumes an immediate update the developer has already started, without checking
        // isUpdateTypeAllowed.
        if (which == 0) {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                mainActivity.appUpdateManager.startUpdateFlowForResult(
                    info,
                    mainActivity.authLauncher,
                    AppUpdateOptions
                        .newBuilder(AppUpdateType.IMMEDIATE)
                        .build())
            }
        } else {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                val options = AppUpdateOptions
                    .newBuilder(AppUpdateType.IMMEDIATE)
                    .build()

                // Any other mode starts a flow only for a fresh UPDATE_AVAILABLE state, and only
                // when the immediate type is allowed.
                if (info.isUpdateTypeAllowed(options)) {
                    mainActivity.appUpdateManager.startUpdateFlowForResult(
                        info,
                        mainActivity.authLauncher,
                        options)
                }
            }
        }
    }
}
