/*
 * Exception carrying an AuthResult, with the friendly message that ErrorCodes gives for code 5.
 */
package app.auth.ui;

import com.firebase.ui.auth.ErrorCodes;

public final class ResultException extends Exception {
    public final AuthResult result;

    public ResultException(AuthResult result) {
        super(ErrorCodes.toFriendlyMessage(5));
        this.result = result;
    }
}
