package com.welrozo.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.GeofencingClient;

/**
 * Removes geofences from the location service.
 */
public class GeofenceRemover {

	private static final String TAG = "GeofenceRemover";
	private final Context mContext;

	public GeofenceRemover(Context context) {
		mContext = context;
	}

	/**
	 * Removes every fence registered with this PendingIntent; throws when the location service
	 * refuses.
	 */
	public void removeGeofencesByIntent(PendingIntent requestIntent) {
		// Only ConnectionResult.SUCCESS counts as done.
		int statusCode = new GeofencingClient(mContext).removeGeofences(requestIntent);
		if (statusCode != ConnectionResult.SUCCESS) {
			String errorMessage = "Removing geofences failed, code " + statusCode + ": "
					+ LocationServiceErrorMessages.getErrorString(mContext, statusCode);
			Log.e(TAG, errorMessage);
			// Logged and then thrown, so the failure reaches the caller as well as the log.
			throw new IllegalStateException(errorMessage);
		}
	}
}
