/*
 * Checked exception pairing a message with an MDCErrorCode; the one-argument constructor sets
 * SELFSCAN_DEFAULT_ERROR, and the two-argument constructor chains to it and then overwrites that
 * code.
 */
package com.sytevel.selfscan;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

public class MDCException extends Exception {

    private static final long serialVersionUID = 7724877431909661975L;
    private MDCErrorCode errorCode;

    public MDCException(String message) {
        super(message);
        this.errorCode = MDCErrorCode.SELFSCAN_DEFAULT_ERROR;
    }

    public MDCException(String message, MDCErrorCode errorCode) {
        this(message);
        this.errorCode = errorCode;
    }

    public MDCErrorCode getErrorCode() {
        return errorCode;
    }
}
