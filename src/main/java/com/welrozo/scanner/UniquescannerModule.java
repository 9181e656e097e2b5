/*
 * Registers a module with the Kroll runtime under the given name and id; its only behaviour is a
 * debug log once the application is created.
 */
package com.welrozo.scanner;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Uniquescanner", id="com.welrozo.scanner")
public class UniquescannerModule extends KrollModule
{
	private static final String TAG = "UniquescannerModule";

	// Called when the application is created
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{
		Log.d(TAG, "inside onAppCreate");
	}
}
