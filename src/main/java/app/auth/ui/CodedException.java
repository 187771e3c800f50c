/*
 * FirebaseUiException that also keeps its error code in a public field. The one-argument form
 * takes its message from ErrorCodes.toFriendlyMessage, and the three-argument form also attaches a
 * cause.
 */
package app.auth.ui;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;

public class CodedException extends FirebaseUiException {
    public final int code;

    public CodedException(int code) {
        this(code, ErrorCodes.toFriendlyMessage(code));
    }

    public CodedException(int code, String message) {
        super(code, message);
        this.code = code;
    }

    public CodedException(int code, Exception cause, String message) {
        super(code, message);
        initCause(cause);
        this.code = code;
    }
}
