// Stand-in for the Titanium runtime's TiRHelper: finds "type.name" in the application's R class by reflection.
package org.appcelerator.titanium.util;

import org.appcelerator.titanium.TiApplication;

public class TiRHelper {

	public static final class ResourceNotFoundException extends ClassNotFoundException {
		public ResourceNotFoundException(String path) {
			super("Resource not found: " + path);
		}
	}

	public static int getApplicationResource(String path) throws ResourceNotFoundException {
		int dot = path.indexOf('.');
		TiApplication app = TiApplication.getInstance();
		if (dot < 0 || app == null) {
			throw new ResourceNotFoundException(path);
		}
		try {
			Class<?> type = Class.forName(app.getPackageName() + ".R$" + path.substring(0, dot));
			return type.getField(path.substring(dot + 1)).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new ResourceNotFoundException(path);
		}
	}
}
