/*
 * Runtime bootstrap hook that hands module setup to a native method.
 */
package com.welrozo.scanner;

import org.appcelerator.kroll.KrollExternalModule;

public class UniquescannerBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
