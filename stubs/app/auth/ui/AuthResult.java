/*
 * Stand-in for FirebaseUI's IdpResponse under the name the decompiled sign-in files use
 * (firebase-auth is not served): the stand-in com.firebase.ui.auth.IdpResponse with its factory.
 */
package app.auth.ui;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;

public class AuthResult extends IdpResponse {
    private AuthResult(Exception e) {
        super(errorOf(e));
    }

    /** A result for a provider's user (or only an error), built by AuthTabsBinder.buildResult. */
    public AuthResult(app.credential.AuthCredential user, String token, String secret, boolean newUser,
                      FirebaseUiException error, com.google.firebase.auth.AuthCredential pendingCredential) {
        // Keeps only the error, whereas FirebaseUI's IdpResponse also keeps the user, tokens and
        // pending credential.
        super(error);
    }

    public static AuthResult from(Exception e) {
        return new AuthResult(e);
    }

    public String providerType() {
        return getProviderType();
    }
}
