/*
 * Handles the result of a sign-in flow and the completion of a sign-out task for the settings
 * screen. Both paths keep "user_id" in the "AuthPrefs" preferences matched to the current user and
 * refresh the fragment's user display.
 */
package hl

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.NavHostFragment
import com.firebase.ui.auth.FirebaseAuthUIAuthenticationResult
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import me.obratix.obratix.R
import me.obratix.obratix.ui.settings.SettingsFragment

class SignInResultListener(val fragment: SettingsFragment) : ActivityResultCallback<FirebaseAuthUIAuthenticationResult>, OnCompleteListener<Void> {

    override fun onActivityResult(result: FirebaseAuthUIAuthenticationResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Successfully signed in
            val message = fragment.getString(R.string.settings_signed_in_success)
            fragment.showMessage(message)

            // Storing user ID in Preferences
            val user = FirebaseAuth.getInstance().currentUser
            // A successful result can still leave currentUser null, so user_id is then written as
            // null rather than keeping an earlier id.
            if (user != null) {
                val userId: String = user.uid

                val prefs: SharedPreferences =
                    fragment.requireContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)

                prefs.edit().putString("user_id", userId).apply()
            }
            else {
                 val prefs: SharedPreferences =
                    fragment.requireContext().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)

                prefs.edit().putString("user_id", null).apply()
            }

            // Open the music page with its options shown
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_OPEN_OPTIONS", true)
            // EXTRA_OPEN_OPTIONS set to true opens the music destination with its options shown.
            NavHostFragment.findNavController(fragment).navigate(R.id.navigation_my_music, bundle, null)
        } else {
            // Sign in failed
            val response: IdpResponse? = result.idpResponse
            // A message is shown only when both the response and its error exist, using the
            // generic failure string when the error has no localized text.
            if (response != null) {
                val error = response.error
                if (error != null) {
                    val errorMessage = error.localizedMessage
                        ?: fragment.getString(R.string.settings_signed_in_failed)
                    Log.e("SettingsFragment", "Sign-in failed", error)
                    fragment.showMessage(errorMessage)
                }
            }
        }
        // This runs after both success and failure, so the display is refreshed even after a
        // failed sign-in.
        fragment.updateUserInfo(fragment.auth.currentUser)
    }

    /**
     * The stored id is cleared only when the task succeeded and the fragment is still added,
     * because requireContext throws on a detached fragment.
     */
    override fun onComplete(task: Task<Void>) {
        // User is signed out
        if (fragment.isAdded() && task.isSuccessful()) {
            val prefs: SharedPreferences =
                fragment.requireContext()
                    .getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE)
            prefs.edit().putString("user_id", null).apply()
            fragment.updateUserInfo(null)
            fragment.showMessage("Signed out successfully")
        }
    }
}
