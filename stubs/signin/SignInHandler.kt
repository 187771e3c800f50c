// Stand-in for FirebaseUI's per-provider sign-in handler (firebase-ui-auth is not served), named by
// app.playlist.ClickHandler in the kind that FirebaseUI's own picker screen would construct.
package signin

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth

open class SignInHandler {
    /**
     * Does nothing here, so no sign-in starts; FirebaseUI's handlers launch the provider's sign-in
     * flow.
     */
    open fun startSignIn(auth: FirebaseAuth, activity: Activity, providerId: String) {
    }
}
