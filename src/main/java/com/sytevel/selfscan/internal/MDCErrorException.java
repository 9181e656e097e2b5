/*
 * Checked exception that pairs a message with an MDCErrorCode; catch blocks read the code back
 * through getErrorCode, and it is null if null was passed in.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

public class MDCErrorException extends Exception {
    private static final long serialVersionUID = -4569145607646483417L;

    private MDCErrorCode errorCode;

    public MDCErrorException(final String message, final MDCErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public MDCErrorCode getErrorCode() {
        return this.errorCode;
    }
}
