// Stand-in name for AndroidX's receiver registration helper, as PlayerOneService calls it: hands
// the call to ContextCompat.registerReceiver (flags 4 is RECEIVER_NOT_EXPORTED).
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

object ReceiverCompat {
    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? =
        ContextCompat.registerReceiver(context, receiver, filter, flags)
}
