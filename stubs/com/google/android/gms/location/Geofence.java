// Stand-in for Google Play services' location service on the device: a circular geofence and its
// Builder (constants as in Play services).
package com.google.android.gms.location;

public interface Geofence {

	long NEVER_EXPIRE = -1L;
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();

	final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpirationDuration = NEVER_EXPIRE;
		private int mTransitionTypes;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			mExpirationDuration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		/**
		 * Unlike Play services, whose build throws IllegalArgumentException when request id,
		 * region or transitions are unset, this checks nothing.
		 */
		public Geofence build() {
			return new ParcelableGeofence(mRequestId, mLatitude, mLongitude, mRadius,
					mExpirationDuration, mTransitionTypes);
		}
	}
}
