package com.welrozo.geofencing;

/**
 * Only the type of the module's unused mPrefs field.
 */
public class SimpleGeofenceStore {
}
