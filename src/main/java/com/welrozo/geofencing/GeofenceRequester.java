package com.welrozo.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import java.util.List;

/**
 * Registers geofences with the location service; their transitions go to
 * GeofenceTransitionReceiver through one PendingIntent.
 */
public class GeofenceRequester {

	private static final String TAG = "GeofenceRequester";
	private final Context mContext;
	private PendingIntent mGeofencePendingIntent;

	public GeofenceRequester(Context context) {
		mContext = context;
	}

	/**
	 * Made on the first call and reused after, so removal by this PendingIntent reaches the
	 * fences added through it.
	 */
	public PendingIntent getRequestPendingIntent() {
		// Created on first use only, after which every add uses the same PendingIntent.
		if (mGeofencePendingIntent == null) {
			Intent intent = new Intent(mContext, GeofenceTransitionReceiver.class);
			intent.setAction(GeofenceTransitionReceiver.ACTION_GEOFENCE_TRANSITION);
			// Keeps an existing matching PendingIntent and replaces its extras instead of making a
			// second one.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			// The location service fills in the transition extras, so the intent must be mutable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_MUTABLE;
			}
			// Request code 0 and an equal intent give a matching PendingIntent even from another
			// GeofenceRequester, so removal by intent reaches fences added through any instance.
			mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
		}
		return mGeofencePendingIntent;
	}

	/**
	 * Throws when the location service refuses the fences.
	 */
	public void addGeofences(List<Geofence> geofences) {
		// A refused add is logged and thrown, so the caller does not assume the fences are active.
		int statusCode = new GeofencingClient(mContext).addGeofences(geofences, getRequestPendingIntent());
		if (statusCode != ConnectionResult.SUCCESS) {
			String errorMessage = "Adding geofences failed, code " + statusCode + ": "
					+ LocationServiceErrorMessages.getErrorString(mContext, statusCode);
			Log.e(TAG, errorMessage);
			throw new IllegalStateException(errorMessage);
		}
	}
}
