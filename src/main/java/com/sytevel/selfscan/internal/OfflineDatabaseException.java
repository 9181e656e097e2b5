/*
 * Checked exception for offline database failures that can carry an MDCErrorCode; the message-only
 * constructor leaves the code null, so getErrorCode may return null.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

public class OfflineDatabaseException extends Exception {
	private static final long serialVersionUID = 4197189531265610237L;
	private MDCErrorCode errorCode;
	public OfflineDatabaseException(String message, MDCErrorCode errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public OfflineDatabaseException(String message) {
		super(message);
	}
	
	public MDCErrorCode getErrorCode() {
		return errorCode;
	}
}
