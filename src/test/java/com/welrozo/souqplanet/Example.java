/*
 * Serves both as a JUnit class and as a main entry point. main runs this class's single test
 * through JUnitCore, prints each failure's trace and exits with a status. launch is the helper the
 * other tests use to start the app. run walks the whole program: it prints the application,
 * activity, app info and modules, registers two geofences and moves into one, then starts a local
 * self-scan service, opens a trip, waits for the offline database, scans three barcodes, prints
 * the basket and totals, removes the last scanned line and finishes the trip.
 */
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
		// JUnitCore honours @RunWith, so run executes inside Robolectric's Android environment,
		// which launch relies on.
		Result result = new JUnitCore().run(Example.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exits with 1 when any test failed and 0 otherwise, so a build step can check the status.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Launches the package's launcher activity as the home screen does. */
	public static Activity launch() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage finds the activity with the MAIN/LAUNCHER filter in the
		// manifest; without one it gives null, and getComponent then throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass =
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start, postCreate, resume and visible, so the returned activity is
		// fully started.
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
		android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
		playServices.packageName = "com.google.android.gms";
		org.robolectric.Shadows.shadowOf(activity.getPackageManager()).installPackage(playServices);
		com.welrozo.geofencing.UcsgeofencingandroidModule geofencing =
			new com.welrozo.geofencing.UcsgeofencingandroidModule(new org.appcelerator.titanium.TiContext(activity));
		java.util.HashMap[] stores = {
			new java.util.HashMap(java.util.Map.of("title", "Souq Downtown", "latitude", 25.2048, "longitude", 55.2708, "radius", 500)),
			new java.util.HashMap(java.util.Map.of("title", "Souq Marina", "latitude", 25.0800, "longitude", 55.1400, "radius", 500)) };
		System.out.println("registerGeofence: " + geofencing.registerGeofence(stores));
		// 25.2050, 55.2710 is about 30 m from Souq Downtown's centre and far outside Souq Marina,
		// so only Downtown's entry should post.
		com.google.android.gms.location.GeofencingClient.setMockLocation(activity, 25.2050, 55.2710);
		// Idling the main looper lets the transition intent be handled before the notifications
		// are read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.NotificationManager notifications =
			(android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : org.robolectric.Shadows.shadowOf(notifications).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getString(android.app.Notification.EXTRA_TITLE) + " "
				+ n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		System.out.println("removeGeofences: " + geofencing.removeGeofences());

		// Self-scan module
		selfscanservice.SelfscanService service = new selfscanservice.SelfscanService();
		// The service is started before any call that is given its base URL.
		service.start();
		com.melrodor.selfscan.NccselfscanandroidModule selfscan =
			new com.melrodor.selfscan.NccselfscanandroidModule(new org.appcelerator.titanium.TiContext(activity));
		// Rewrites int[] and Object[] values as readable text in place and returns the same map;
		// other values print unchanged.
		java.util.function.UnaryOperator<java.util.HashMap> show = m -> { // int[] and String[] values as text
			m.replaceAll((k, v) -> v instanceof int[] ? java.util.Arrays.toString((int[]) v)
				: v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : v);
			return m; };
		System.out.println("canConnectToService: " + selfscan.canConnectToService(service.getBaseUrl()));
		System.out.println("startShoppingTrip: " + show.apply(selfscan.startShoppingTrip(new java.util.HashMap(java.util.Map.of(
			"cardNum", "1000000001", "storeId", "12", "url", service.getBaseUrl(), "lang", "en")))));
		// Polls up to 200 times at 50 ms, about ten seconds, then goes on whether or not the
		// database has arrived.
		for (int i = 0; i < 200 && !com.sytevel.selfscan.MDCSelfscan.sharedInstance().isOfflineDatabaseAvailable(); i++) {
			Thread.sleep(50); // the offline database downloads in the background
		}
		java.util.HashMap cola = null;
		// Each scan gives a barcode, a quantity as text and a linked barcode; only the first links
		// one, and the others pass an empty string.
		for (String[] scan : new String[][] { { "6291001000036", "1", "6291001000043" }, { "6291001000029", "2", "" }, { "6291001000012", "1", "" } }) {
			// After the loop, cola holds the result of the last scan, 6291001000012, and its guid
			// is removed below.
			cola = show.apply(selfscan.addItemToShoppingTrip(new java.util.HashMap(java.util.Map.of("barcode", scan[0], "quantity", scan[1], "lnkbarcode", scan[2]))));
			System.out.println("addItemToShoppingTrip " + scan[0] + ": " + cola);
		}
		System.out.println("getItemsFromCurrentShoppingTrip: " + selfscan.getItemsFromCurrentShoppingTrip());
		com.sytevel.selfscan.models.MDCTotalsInformation totals = selfscan.getTotalsInformation();
		System.out.println("getTotalsInformation: subtotal " + totals.getSubTotal() + ", discount " + totals.getDiscount()
			+ ", deposit " + totals.getDeposit() + ", items " + totals.getItemCount() + ", points " + totals.getPoints());
		System.out.println("removeAnItem " + cola.get("guid") + ": " + selfscan.removeAnItem((String) cola.get("guid")));
		System.out.println("finishShoppingTrip: " + selfscan.finishShoppingTrip("9900300000001"));
		// Stops the local service once the trip is finished.
		service.stop();
	}
}
