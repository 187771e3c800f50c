package app.auth.ui;

import app.errors.ErrorMessages;

public final class ResultException extends Exception {
    public final AuthResult result;

    /**
     * The message always comes from code 5; the result travels with the exception.
     */
    public ResultException(AuthResult result) {
        super(ErrorMessages.messageFor(5));
        this.result = result;
    }
}
