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

		return "";
	}
}
