package app.auth.ui;

import app.errors.ErrorMessages;

public class CodedException extends Exception {
    public final int code;

    /**
     * Uses the stock message for the code; the other constructors take an explicit message.
     */
    public CodedException(int code) {
        this(code, ErrorMessages.messageFor(code));
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodedException(int code, Exception cause, String message) {
        super(message, cause);
        this.code = code;
    }
}
