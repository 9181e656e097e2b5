package com.welrozo.souqplanet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app under Robolectric the way the home screen does, then does the
 * Titanium runtime's part (what the encrypted scripts would do) and prints what comes back.
 * Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(Example.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Launches the package's launcher activity as the home screen does. */
	public static Activity launch() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass =
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activityClass, launch).setup().get();
	}

	@Test
	public void run() throws Exception
	{
		Activity activity = launch();
		TiApplication app = (TiApplication) activity.getApplication();
		System.out.println("application: " + app.getClass().getName());
		System.out.println("activity:    " + activity.getClass().getName());
		System.out.println("app info:    " + app.getAppInfo().getName() + " " + app.getAppInfo().getVersion()
			+ " (" + app.getAppInfo().getId() + ")");
		System.out.println("modules:     " + ((V8Runtime) KrollRuntime.getInstance()).getExternalModules());
		System.out.println("infos:       " + KrollModule.getCustomModuleInfos().keySet());

		// Geofencing module

		// Self-scan module
	}
}
