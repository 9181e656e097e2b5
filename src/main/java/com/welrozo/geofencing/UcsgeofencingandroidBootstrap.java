/*
 * Hands Titanium's module bootstrap call straight to a native method implemented outside Java.
 */
package com.welrozo.geofencing;

import org.appcelerator.kroll.KrollExternalModule;

public class UcsgeofencingandroidBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
