// Stand-in for Google Play services' location service on the device: reads back the transition
// and the triggering fences that GeofencingClient put into the intent it sent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";

	private final int mTransition;
	private final List<Geofence> mTriggeringGeofences = new ArrayList<Geofence>();

	private GeofencingEvent(Intent intent) {
		mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
		if (ids != null) {
			for (String id : ids) {
				mTriggeringGeofences.add(new ParcelableGeofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE, mTransition));
			}
		}
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return intent == null ? null : new GeofencingEvent(intent);
	}

	/** GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT; -1 when the intent carries none. */
	public int getGeofenceTransition() {
		return mTransition;
	}

	/** The fences that triggered, each carrying its request id only. */
	public List<Geofence> getTriggeringGeofences() {
		return mTriggeringGeofences;
	}
}
