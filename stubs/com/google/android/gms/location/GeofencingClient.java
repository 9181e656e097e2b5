// Stand-in for Google Play services' location service on the device: keeps the geofences
// registered per PendingIntent (per application), removes them by PendingIntent, and, given a
// mock location, sends enter and exit transitions into the registered PendingIntents.
// Unlike Play services' Task-returning client, its calls answer a ConnectionResult code.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {

	/** The device's registered fences, per application context: request id to registration. */
	private static final Map<Context, Map<String, Registration>> sFences = new WeakHashMap<Context, Map<String, Registration>>();

	private static final class Registration {
		final ParcelableGeofence fence;
		final PendingIntent pendingIntent;
		boolean inside;

		Registration(ParcelableGeofence fence, PendingIntent pendingIntent) {
			this.fence = fence;
			this.pendingIntent = pendingIntent;
		}
	}

	private final Context mContext;

	public GeofencingClient(Context context) {
		mContext = context;
	}

	/** A fence whose request id is already registered replaces the old one, as in Play services. */
	public int addGeofences(List<Geofence> geofences, PendingIntent pendingIntent) {
		// No permission check; Play services throws SecurityException without location permission.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (status != ConnectionResult.SUCCESS) {
			return status;
		}
		synchronized (sFences) {
			Map<String, Registration> fences = fencesOf(mContext);
			for (Geofence geofence : geofences) {
				fences.put(geofence.getRequestId(), new Registration((ParcelableGeofence) geofence, pendingIntent));
			}
		}
		return ConnectionResult.SUCCESS;
	}

	public int removeGeofences(PendingIntent pendingIntent) {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (status != ConnectionResult.SUCCESS) {
			return status;
		}
		synchronized (sFences) {
			fencesOf(mContext).values().removeIf(r -> r.pendingIntent.equals(pendingIntent));
		}
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Moves the device to the given location: every registered fence whose inside/outside state
	 * changes (a fence starts outside) sends its PendingIntent one intent per transition, listing
	 * the fences that triggered it.
	 */
	public static void setMockLocation(Context context, double latitude, double longitude) {
		Map<PendingIntent, List<String>> entered = new LinkedHashMap<PendingIntent, List<String>>();
		Map<PendingIntent, List<String>> exited = new LinkedHashMap<PendingIntent, List<String>>();
		synchronized (sFences) {
			for (Registration r : fencesOf(context).values()) {
				float[] distance = new float[1];
				Location.distanceBetween(latitude, longitude, r.fence.latitude, r.fence.longitude, distance);
				// Expiration is ignored: fences never lapse here, unlike Play services.
				boolean inside = distance[0] <= r.fence.radius;
				if (inside == r.inside) {
					continue;
				}
				r.inside = inside;
				int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
				if ((r.fence.transitionTypes & transition) != 0) {
					(inside ? entered : exited).computeIfAbsent(r.pendingIntent, k -> new ArrayList<String>())
							.add(r.fence.requestId);
				}
			}
		}
		send(context, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
		send(context, Geofence.GEOFENCE_TRANSITION_EXIT, exited);
	}

	private static void send(Context context, int transition, Map<PendingIntent, List<String>> triggered) {
		for (Map.Entry<PendingIntent, List<String>> e : triggered.entrySet()) {
			Intent fillIn = new Intent();
			fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
			fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, e.getValue().toArray(new String[0]));
			try {
				e.getKey().send(context, 0, fillIn);
			} catch (PendingIntent.CanceledException ex) {
				// A cancelled PendingIntent gets no more transitions.
			}
		}
	}

	private static Map<String, Registration> fencesOf(Context context) {
		return sFences.computeIfAbsent(context.getApplicationContext(), k -> new LinkedHashMap<String, Registration>());
	}
}
