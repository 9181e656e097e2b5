/*
 * Holds process-wide static references (the Titanium context, the last geofence requester and the
 * last registered geofence list) so other classes can reach them, and looks up drawable resource
 * ids by name. The fields stay null until their setters are called.
 */
package com.welrozo.geofencing;

import com.google.android.gms.location.Geofence;

import java.util.List;

import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.util.TiRHelper;

public class RHelper {
	
	public static TiContext tiContxt = null; 
	public static GeofenceRequester geofenceReq;
	public static List<Geofence> currentGeoFences;
	
	public static TiContext getTiContxt() {
		return tiContxt;
	}

	public static void setTiContxt(TiContext contxt) {
		RHelper.tiContxt = contxt;
	}
	
	public static List<Geofence> getCurrentGeoFences() {
		return currentGeoFences;
	}

	public static void setCurrentGeoFences(List<Geofence> geofences) {
		currentGeoFences = geofences;
	}

	public static GeofenceRequester getGeofenceReq() {
		return geofenceReq;
	}

	public static void SetGeofenceReq(GeofenceRequester geoReg) {
		RHelper.geofenceReq = geoReg;
	}
	
	public static int getDrawable(String name)
	{
		int retVal = 0;
		try {
			// Looks up "drawable." plus the name; a missing resource prints the trace and yields
			// 0.
			retVal = TiRHelper.getApplicationResource("drawable."+ name);
		} catch (TiRHelper.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		
		return retVal;
	} 

}
