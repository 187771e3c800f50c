/*
 * Starts the sign-in screen built by FirebaseUI as a plain activity and asks for no result back.
 */
package helpers

import android.app.Activity
import com.firebase.ui.auth.AuthUI

object AuthHelper {
    /** Opens the sign-in flow; its result is read from FirebaseAuth when a screen next asks. */
    @JvmStatic
    fun startLogin(activity: Activity) {
        activity.startActivity(AuthUI.getInstance().createSignInIntentBuilder().build())
    }
}
