/* Stand-in for FirebaseUI's FirebaseAuthUIAuthenticationResult (firebase-auth is not served). */
package com.firebase.ui.auth;

public class FirebaseAuthUIAuthenticationResult {
    private final int resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(int resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public int getResultCode() {
        return resultCode;
    }

    public IdpResponse getIdpResponse() {
        return idpResponse;
    }
}
