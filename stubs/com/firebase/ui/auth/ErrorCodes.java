/* Stand-in for FirebaseUI's ErrorCodes (firebase-auth is not served): the text for an error code. */
package com.firebase.ui.auth;

public final class ErrorCodes {
    /** Code 5: the signed-in account collides with the anonymous one being upgraded. */
    public static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;

    private ErrorCodes() {
    }

    public static String toFriendlyMessage(int code) {
        if (code == ANONYMOUS_UPGRADE_MERGE_CONFLICT) {
            return "The account already exists and cannot be merged with the anonymous user";
        }
        // Every other code gets this generic text, unlike FirebaseUI.
        return "Sign-in failed (error " + code + ")";
    }
}
