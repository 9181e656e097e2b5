package com.welrozo.geofencing;

/**
 * Holder of the request and removal kinds; the module only declares fields of these types.
 */
public class GeofenceUtils {

	/**
	 * One kind each: adding fences, and removing them by PendingIntent as GeofenceRemover does.
	 */
	public enum REQUEST_TYPE {
		ADD
	}

	public enum REMOVE_TYPE {
		INTENT
	}
}
