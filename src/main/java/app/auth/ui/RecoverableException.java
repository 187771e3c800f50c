package app.auth.ui;

import app.response.ErrorInfo;

public final class RecoverableException extends Exception {
    public final int errorCode;
    public final String errorMessage;
    public final String detail;
    public final ErrorInfo errorInfo;

    /**
     * errorCode is always 13, and the exception message is fixed. The given message is kept only
     * in errorMessage.
     */
    public RecoverableException(String message, String detail, ErrorInfo errorInfo) {
        super("Recoverable error.");
        errorCode = 13;
        errorMessage = message;
        this.detail = detail;
        this.errorInfo = errorInfo;
    }
}
