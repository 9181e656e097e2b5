/*
 * Bootstrap hook whose bootstrap call simply hands off to a native method.
 */
package com.melrodor.selfscan;

import org.appcelerator.kroll.KrollExternalModule;

public class NccselfscanandroidBootstrap implements KrollExternalModule
{

	@Override
	public void bootstrap() {
	    nativeBootstrap();
	}

	private native void nativeBootstrap();
}
