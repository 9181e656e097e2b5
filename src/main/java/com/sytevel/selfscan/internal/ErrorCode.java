package com.sytevel.selfscan.internal;

/**
 * Error codes the web service sends in the "ErrorCode" member of a reply with "Result": false.
 */
public enum ErrorCode {
	/**
	 * The numbers are the ones the service sends; changing them breaks the mapping.
	 */
	Unknown(0),
	AppVersionOutOfDate(1),
	LoyaltyCardNotRegistered(2),
	LoyaltyCardBlocked(3),
	OfflineDatabaseNotFound(4),
	UniqueItemAlreadyScanned(5),
	ItemNotFound(6);

	private final int value;

	ErrorCode(int value) {
		this.value = value;
	}

	/**
	 * An unknown value gives Unknown, never null, because the handlers switch on the result.
	 */
	public static ErrorCode fromValue(int value) {
		// Codes not listed here, including any the service adds, read as Unknown.
		for (ErrorCode errorCode : ErrorCode.values()) {
			if (errorCode.value == value) {
				return errorCode;
			}
		}
		return Unknown;
	}
}
