// Stand-in for FirebaseUI's intent helper (see authdata.Resource).
package authui

import android.content.Context
import android.content.Intent
import java.io.Serializable

object Intents {
    @JvmStatic
    fun create(context: Context, target: Class<*>, params: Any?): Intent =
        Intent(context, target).putExtra("extra_flow_params", params as Serializable?)
}
