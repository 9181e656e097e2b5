// Stand-in for Google Play services' location service on the device: the result codes that
// GooglePlayServicesUtil and GeofencingClient answer with (values as in Play services).
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
