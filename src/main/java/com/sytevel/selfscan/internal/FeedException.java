package com.sytevel.selfscan.internal;

/**
 * Class represents possible errors with generating a Feed.
 */
public class FeedException extends Exception {

	/**
	 * Fixed serial id so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -6731294528783081022L;

	/**
	 * @param message the error description
	 */
	public FeedException(String message) {
		super(message);
	}

}
