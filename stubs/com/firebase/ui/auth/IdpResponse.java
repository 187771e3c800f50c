/*
 * Stand-in for FirebaseUI's IdpResponse (firebase-auth is not served): the stand-in sign-in either
 * completes or is left, so a response never carries an error.
 */
package com.firebase.ui.auth;

public class IdpResponse {
    public FirebaseUiException getError() {
        return null;
    }
}
