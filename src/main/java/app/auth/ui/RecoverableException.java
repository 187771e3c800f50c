/*
 * Exception whose message is always "Recoverable error." and whose code is fixed at 13, carrying
 * an error message, a detail string and a Firebase AuthCredential.
 */
package app.auth.ui;

import com.google.firebase.auth.AuthCredential;

public final class RecoverableException extends Exception {
    public final int errorCode;
    public final String errorMessage;
    public final String detail;
    public final AuthCredential errorInfo;

    public RecoverableException(String message, String detail, AuthCredential errorInfo) {
        super("Recoverable error.");
        errorCode = 13;
        errorMessage = message;
        this.detail = detail;
        this.errorInfo = errorInfo;
    }
}
