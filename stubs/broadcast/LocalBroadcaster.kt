// Stand-in name for AndroidX's in-process broadcast manager, as the app's screens and the floating
// player call it: getInstance hands back the served LocalBroadcastManager.
package broadcast

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object LocalBroadcaster {
    @JvmStatic
    fun getInstance(context: Context): LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
}
