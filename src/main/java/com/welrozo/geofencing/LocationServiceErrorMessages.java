package com.welrozo.geofencing;

import android.content.Context;

public class LocationServiceErrorMessages {

	/**
	 * Private constructor to avoid unnecessary instantiation.
	 */
	private LocationServiceErrorMessages() {
	}
	/**
	 * Always returns an empty string, whatever the error code.
	 */
	public static String getErrorString(Context context, int errorCode) {

		// Define a string to contain the error message
		String errorString = "";

		// Return the error message
		return errorString;
	}
}
