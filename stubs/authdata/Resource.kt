// Stand-ins for FirebaseUI's sign-in flow internals (firebase-auth is not served; sign-in runs on
// the stand-in com.firebase.ui.auth.KickoffActivity): only what app.integration.TaggedHolder's
// email-provider branch uses.
package authdata

import android.content.Intent
import java.io.Serializable

/** The flow's settings, handed from screen to screen. */
class FlowParameters : Serializable

/** A state of a sign-in step: a value, or a failure. */
class Resource private constructor(val value: Any?, val exception: Exception?) {
    companion object {
        @JvmStatic fun forSuccess(value: Any?) = Resource(value, null)
        @JvmStatic fun forFailure(e: Exception) = Resource(null, e)
    }
}

/** A failure that asks the caller to start intent for requestCode. */
class IntentRequired(val intent: Intent, val requestCode: Int) : Exception()

class UserDetails(
    val providerId: String?, val email: String?, val phoneNumber: String?, val name: String?, val photoUri: String?
) : Serializable
