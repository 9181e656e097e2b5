/*
 * Holds the values of one circular geofence and builds a location-services Geofence from them on
 * request. Every field is final and set once by the constructor, so each toGeofence call builds a
 * Geofence from the same values.
 */
package com.welrozo.geofencing;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence's values, turned into a location-service Geofence by toGeofence.
 */
public class SimpleGeofence {

	private final String mId;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	/**
	 * Milliseconds until the location service drops the geofence, as Geofence.Builder reads it.
	 */
	private final long mExpirationDuration;
	private final int mTransitionType;

	public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
			long expiration, int transition) {
		mId = geofenceId;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mExpirationDuration = expiration;
		mTransitionType = transition;
	}

	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(mId)
				.setTransitionTypes(mTransitionType)
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(mExpirationDuration)
				.build();
	}
}
