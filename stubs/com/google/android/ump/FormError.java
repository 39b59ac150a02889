package com.google.android.ump;

/**
 * Stand-in for the consent library's FormError (not served). The stand-in never fails, so none is
 * made.
 */
public final class FormError {
    private final int code;
    private final String message;

    FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
