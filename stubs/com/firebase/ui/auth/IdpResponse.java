/*
 * Stand-in for FirebaseUI's IdpResponse (firebase-auth is not served): the stand-in sign-in either
 * completes or is left, so its responses carry no error; from(Exception) wraps a failure of the
 * flow's internals.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse implements java.io.Serializable {
    private final FirebaseUiException error;

    public IdpResponse() {
        this(null);
    }

    protected IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse from(Exception e) {
        return new IdpResponse(errorOf(e));
    }

    protected static FirebaseUiException errorOf(Exception e) {
        return e instanceof FirebaseUiException ? (FirebaseUiException) e : new FirebaseUiException(0, e.getMessage());
    }

    public FirebaseUiException getError() {
        return error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public String getProviderType() {
        // Fixed here, while FirebaseUI gives the provider used to sign in.
        return "password";
    }

    /** The stand-in flow has no provider credential to link. */
    public Object getCredential() {
        return null;
    }

    public Intent toIntent() {
        // Only a success flag, while FirebaseUI carries the whole response.
        return new Intent().putExtra("extra_idp_response_successful", isSuccessful());
    }
}
