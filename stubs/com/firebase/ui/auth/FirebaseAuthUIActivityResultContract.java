/* Stand-in for FirebaseUI's FirebaseAuthUIActivityResultContract (firebase-auth is not served). */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        // Ignores the intent, while FirebaseUI reads the response from it.
        return new FirebaseAuthUIAuthenticationResult(resultCode, resultCode == Activity.RESULT_OK ? new IdpResponse() : null);
    }
}
