/*
 * Boots the app. After base setup it registers app info, installs asset decryption, and builds the
 * V8 runtime with five native module bootstraps before initializing it. Once the stylesheet and
 * post-create hook are in place, the analytics, self-scan, scanner and geofencing modules each get
 * their app-create hook, and metadata for all five modules is registered with the module registry.
 */
package com.welrozo.souqplanet;

import analytics.google.GoogleAnalyticsBootstrap;
import analytics.google.GoogleAnalyticsModule;

import com.melrodor.selfscan.NccselfscanandroidBootstrap;
import com.melrodor.selfscan.NccselfscanandroidModule;
import com.welrozo.geofencing.UcsgeofencingandroidBootstrap;
import com.welrozo.geofencing.UcsgeofencingandroidModule;
import com.welrozo.scanner.UniquescannerBootstrap;
import com.welrozo.scanner.UniquescannerModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

import ti.map.MapBootstrap;

public final class SouqPlanetApplication extends TiApplication {

	private static final String TAG = "SouqPlanetApplication";

	public void onCreate() {
		super.onCreate();

		// Assigned before postAppInfo() so that the info it posts belongs to this app.
		appInfo = new SouqPlanetAppInfo(this);
		postAppInfo();

		// Installed before the runtime is created, so assets are read through this decryption from
		// the start.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		V8Runtime runtime = new V8Runtime();
		// Each call maps a script-side module id to its bootstrap class; all five must be added
		// before KrollRuntime.init receives this runtime.
		runtime.addExternalModule("analytics.google", GoogleAnalyticsBootstrap.class);
		runtime.addExternalModule("com.melrodor.selfscan", NccselfscanandroidBootstrap.class);
		runtime.addExternalModule("ti.map", MapBootstrap.class);
		runtime.addExternalModule("com.welrozo.scanner", UniquescannerBootstrap.class);
		runtime.addExternalModule("com.welrozo.geofencing", UcsgeofencingandroidBootstrap.class);
		KrollRuntime.init(this, runtime);

		stylesheet = new ApplicationStylesheet();
		postOnCreate();
		GoogleAnalyticsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
			"googleAnalytics",
			"analytics.google",
			"2dce4125-1f59-40f1-aeb9-3ed250b36dd9",
			"1.0",
			"Google Analytics for Android",
			"John Smith",
			"MIT",
			"Copyright (c) 2012 by John Smith"));

		NccselfscanandroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
			"nccselfscanandroid",
			"com.melrodor.selfscan",
			"19321cf9-3d75-4e11-9359-bca8fa9219f2",
			"1.0",
			"Example Soft",
			"Jane Doe",
			"Example Soft",
			"2013"));

		// The map module gets no app-create hook call here; only its metadata is registered.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
			"map",
			"ti.map",
			"f0d8fd44-86d2-4730-b67d-bd454577aeee",
			"2.1.3",
			"External version of Map module to support new Google Map v2 sdk",
			"Alex Roe",
			"Apache Public License v2",
			"Copyright (c) 2013 by Appcelerator, Inc."));

		UniquescannerModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
			"uniquescanner",
			"com.welrozo.scanner",
			"6a4986c1-73cc-4dc4-9e49-8cdbd9c67ee9",
			"1.0.1",
			"Example Soft",
			"Jane Doe",
			"Example Soft",
			"2014"));

		UcsgeofencingandroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo(
			"ucsgeofencingandroid",
			"com.welrozo.geofencing",
			"20c36504-4caa-4ed8-8539-bdd216e7835f",
			"2.1.3",
			"Example Soft",
			"Jane Doe",
			"Example Soft",
			"2014"));

	}

	/**
	 * Overrides the base check with an empty body, so calling it has no effect.
	 */
	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}

}
