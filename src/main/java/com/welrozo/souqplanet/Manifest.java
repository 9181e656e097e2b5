/*
 * Holds the app's custom map permission name as a compile-time constant.
 */
package com.welrozo.souqplanet;

public final class Manifest {
	/**
	 * Lowercase nested class name keeps references in the form Manifest.permission.MAPS_RECEIVE.
	 */
	public final static class permission {
		public final static String MAPS_RECEIVE="com.welrozo.souqplanet.permission.MAPS_RECEIVE";
	}
}
