// Stand-in for Google Play services' location service on the device: the geofence that
// Geofence.Builder builds, holding the region the service checks locations against.
package com.google.android.gms.location;

class ParcelableGeofence implements Geofence {
	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final long expirationDuration;
	final int transitionTypes;

	ParcelableGeofence(String requestId, double latitude, double longitude, float radius,
			long expirationDuration, int transitionTypes) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionTypes = transitionTypes;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}
}
