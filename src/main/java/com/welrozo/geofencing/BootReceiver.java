/*
 * Re-registers a geofence for every store row saved by DatabaseHandler when a broadcast arrives,
 * but only if Google Play services reports success. The progress flag in the database is reset to
 * "FALSE" first and set to "TRUE" only after GeofenceRequester accepts the whole list.
 */
package com.welrozo.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.util.TiConvert;

public class BootReceiver extends BroadcastReceiver {

	List<Geofence> mCurrentGeofences;

	private GeofenceRequester mGeofenceRequester;
	public Context contxt;

	@Override
	public void onReceive(Context context, Intent intent) {
		// servicesConnected reads this field, so it must be set before that check runs.
		contxt = context;

		if (servicesConnected()) {
			DatabaseHandler dbHndlr = new DatabaseHandler(context);
			dbHndlr.geofenceProgress("FALSE");
			mGeofenceRequester = new GeofenceRequester(context);
			
			mCurrentGeofences = new ArrayList<Geofence>();
			HashMap[] stores = dbHndlr.getStores();
			// getStores returns null when the table has no rows; then nothing is registered and
			// the flag stays "FALSE".
			if (stores != null && stores.length > 0) {
				for (HashMap store : stores) {
					// A title of "Mall" gives the id "You have entered Mall region"; the radius
					// string from getStores, "2000", becomes 2000.0f.
					String requestId = "You have entered " + TiConvert.toString(store.get("title")) + " region";
					SimpleGeofence simpleGeofence = new SimpleGeofence(requestId,
							TiConvert.toDouble(store.get("latitude")),
							TiConvert.toDouble(store.get("longitude")),
							TiConvert.toFloat(store.get("radius")),
							Geofence.NEVER_EXPIRE,
							Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
					mCurrentGeofences.add(simpleGeofence.toGeofence());
				}
				// A failure here is logged and leaves the progress flag at "FALSE".
				try {
					mGeofenceRequester.addGeofences(mCurrentGeofences);
					dbHndlr.geofenceProgress("TRUE");
				} catch (Exception e) {
					Log.i("BootReceiver", "Catch Error addGeofences : " + e.getLocalizedMessage());
				}
			}
		}

	}

	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(contxt);

		return ConnectionResult.SUCCESS == resultCode;
	}

}
