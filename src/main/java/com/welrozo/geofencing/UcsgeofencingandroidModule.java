package com.welrozo.geofencing;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.util.TiConvert;

/**
 * Module that registers and removes geofences; both calls return a map with "status" set to "1"
 * for success or "-1" for failure.
 */
@Kroll.module(name="Ucsgeofencingandroid", id="com.welrozo.geofencing")
public class UcsgeofencingandroidModule extends KrollModule
{
	private static final String TAG = "UcsgeofencingandroidModule";
	List<Geofence> mCurrentGeofences;
	
	private SimpleGeofenceStore mPrefs;
	
	/**
	 * Static, so the context set by the most recently created module instance is the one every
	 * caller sees.
	 */
	public static TiContext tiContxt = null; 
	private GeofenceRequester mGeofenceRequester;
	private GeofenceRemover mGeofenceRemover;
	
	private GeofenceUtils.REQUEST_TYPE mRequestType;
	
	private GeofenceUtils.REMOVE_TYPE mRemoveType;

	private IntentFilter mIntentFilter;
	
	/**
	 * Depends on tiContxt, which the constructor assigns before any method can run.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(tiContxt.getAndroidContext());

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			
			Log.i(TAG, "Google Play Services Available");
			
			// Continue
			return true;
			// Google Play services was not available for some reason
		} else {
			Log.i(TAG, "Google Play Services not Available");
			
			return false;
		}
	}
	
	public UcsgeofencingandroidModule(TiContext tiContext)
	{
		super();
		// Must be set before servicesConnected is called, since that check reads tiContxt.
		tiContxt = tiContext;
		 RHelper.setTiContxt(tiContxt);
		 mGeofenceRemover = new GeofenceRemover(tiContext.getAndroidContext());
		
		 mGeofenceRequester = new GeofenceRequester(tiContext.getActivity());
		 
		 mCurrentGeofences = new ArrayList<Geofence>();
		 // The filter is only built here; it is not registered anywhere in this class.
		 mIntentFilter = new IntentFilter();
		 
		 // Adds the broadcast action for the updates
		 mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
		 mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
		 mIntentFilter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");

		 // Adds the Geofence category for the notifications
		 mIntentFilter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
		
	}
	
	// Called when the application is created
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{
		Log.d(TAG, "inside onAppCreate");
	}

	
	/**
	 * Removal goes through the requester's PendingIntent, so it removes the fences that requester
	 * registered.
	 */
	@Kroll.method
    public HashMap removeGeofences()
    {
		HashMap<String, String> retVal = new HashMap<String, String>();
		
		// If Google Play services is available
        if (servicesConnected()) {
			
			 try {
			        // Remove using the PendingIntent, stored in the request
			    	 mGeofenceRemover.removeGeofencesByIntent(
			        		mGeofenceRequester.getRequestPendingIntent());
			        retVal.put("status", "1");
					retVal.put("message", "Geo fences removed");
			        
			    } catch (Exception ex) {
			    	Log.i(TAG, "Catch Error removeGeofences : "+ex.getLocalizedMessage());
			    	retVal.put("status", "-1");
					retVal.put("message", "");
			    	
			    }
        }
        else {
        	
        	retVal.put("status", "-1");
        	retVal.put("message", "This application requires Google Play services to be updated.");
    		
    	}
		return retVal;
    }
	
	
	/**
	 * An empty or missing argument array returns status -1 without contacting Play services.
	 */
	@Kroll.method
    public HashMap registerGeofence(@Kroll.argument(optional=true) HashMap[] args)
    {
		HashMap<String, String> retVal = new HashMap<String, String>();
		if (args != null && args.length > 0) {
			// If Google Play services is available
	        if (servicesConnected()) {
				
	        	 // A failure to remove existing fences is only logged; the new registration still
	        	 // goes ahead.
	        	 try {
				        // Remove using the PendingIntent, stored in the request
				    	 mGeofenceRemover.removeGeofencesByIntent(
				        		mGeofenceRequester.getRequestPendingIntent());
				        
				        DatabaseHandler dbHndlr = new DatabaseHandler(tiContxt.getAndroidContext());
						dbHndlr.geofenceProgress("FALSE");
				        
				    } catch (Exception ex) {
				    	Log.i(TAG, "Catch Error removeGeofences : "+ex.getLocalizedMessage());
				    	
				    }
				 
					try {
						 // Each call registers only the stores passed to it.
						 mCurrentGeofences = new ArrayList<Geofence>();
						 for(HashMap store : args)
						 {
						 Log.i(TAG,"Store : "+TiConvert.toString(store.get("title")));
						// Here the geofence id is the bare title.
						SimpleGeofence simpleGeofence = new SimpleGeofence(TiConvert.toString(store.get("title")),
								TiConvert.toDouble(store.get("latitude")),
								TiConvert.toDouble(store.get("longitude")),
								TiConvert.toFloat(store.get("radius")),
								Geofence.NEVER_EXPIRE,
								Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
						mCurrentGeofences.add(simpleGeofence.toGeofence());
					 }
						
					 // Registers the fences with the location service (a refusal throws, giving
					 // status -1) and keeps the list and the requester in RHelper.
					 mGeofenceRequester.addGeofences(mCurrentGeofences);
					 RHelper.setCurrentGeoFences(mCurrentGeofences);
					 RHelper.SetGeofenceReq(mGeofenceRequester);
					retVal.put("status", "1");
					retVal.put("message", "waiting geofences to register");
					} catch (Exception e) {
						retVal.put("status", "-1");
						retVal.put("message", "");
						Log.i(TAG, "Catch Error 0: "+e.getLocalizedMessage());
					}
					
			}
			else {	

				retVal.put("status", "-1");
				retVal.put("message", "This application requires Google Play services to be updated.");
			}	
		}
		else {
			retVal.put("status", "-1");
			retVal.put("message", "");
		}
			
        return retVal;
    }
	

    // Methods
	//my synchronous function
	@Kroll.method
	public String example()
	{
		Log.d(TAG, "example called");
		return "hello world";
	}
	// Properties
	@Kroll.getProperty
	public String getExampleProp()
	{
		Log.d(TAG, "get example property");
		return "hello world";
	}
	@Kroll.setProperty
	public void setExampleProp(String value) {
		Log.d(TAG, "set example property: " + value);
	}
	 
	/**
	 * onCreateDialog returns whatever dialog was set, which is null when setDialog was never
	 * called.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
	    // Global field to contain the error dialog
	    private Dialog mDialog;
	    // Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}
		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}
		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}
	
}
