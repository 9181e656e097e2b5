package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.MDCException;

/**
 * The result object handed to the app's listeners and delegates; all fields live in
 * ReturnInformation.
 */
public class ReturnInfo extends ReturnInformation {
	public ReturnInfo() {
		super();
	}

	/**
	 * The exception is passed on to ReturnInformation, which holds it for the listeners.
	 */
	public ReturnInfo(MDCException exception) {
		super(exception);
	}
}
