/*
 * Drives the geofencing module on a device that has the Play services package installed, and moves
 * the device with GeofencingClient.setMockLocation. It then reads back the notifications, log
 * lines and database rows that the transitions and the boot broadcast leave. Each test gets a
 * newly launched activity and module from launchWithPlayServices, and moveTo idles the main looper
 * after each move so the sent intents are handled before notifications are read. registerGeofence
 * and removeGeofences answer maps whose status is "1" on success and "-1" on failure.
 */
package com.welrozo.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.location.GeofencingClient;
import com.welrozo.souqplanet.Example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.titanium.TiContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geofencing module as the scripts call it, the boot receiver, and the transition notifications. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest
{
	/**
	 * GooglePlayServicesUtil checks for this package; deleting it makes the module's calls fail
	 * with NO_PLAY_SERVICES.
	 */
	private static final String PLAY_SERVICES = "com.google.android.gms";
	private static final String NO_PLAY_SERVICES = "This application requires Google Play services to be updated.";

	private Activity activity;
	private UcsgeofencingandroidModule module;

	/**
	 * Runs before each test, and installing the package here is what lets registerGeofence and
	 * removeGeofences succeed.
	 */
	@Before
	public void launchWithPlayServices() throws Exception
	{
		activity = Example.launch();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = PLAY_SERVICES;
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		module = new UcsgeofencingandroidModule(new TiContext(activity));
	}

	/**
	 * One entry of the store array as the scripts pass it: title, latitude and longitude in
	 * degrees, and an int radius in metres.
	 */
	private static HashMap store(String title, double latitude, double longitude, int radius)
	{
		HashMap store = new HashMap();
		store.put("title", title);
		store.put("latitude", latitude);
		store.put("longitude", longitude);
		store.put("radius", radius);
		return store;
	}

	/** Moves the device and answers the "title: text" of every notification posted so far. */
	private List<String> moveTo(double latitude, double longitude)
	{
		GeofencingClient.setMockLocation(activity, latitude, longitude);
		// Idling the main looper runs what the transition intents queued, so the list read below
		// is complete.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> posted = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// getAllNotifications lists what is currently posted, so a notification replaced under the
		// same id appears once.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			posted.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		return posted;
	}

	/**
	 * Reads the first row of tblgeofenceprogress as the single progress flag; with no row,
	 * moveToFirst fails and getString throws.
	 */
	private String progressFlag()
	{
		SQLiteDatabase db = new DatabaseHandler(activity).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT value FROM tblgeofenceprogress", null);
		cursor.moveToFirst();
		String value = cursor.getString(0);
		cursor.close();
		return value;
	}

	/**
	 * Sends the broadcast the boot receiver listens for, then idles the looper so the work it
	 * queued runs before the assertions.
	 */
	private void boot()
	{
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerGeofenceRegistersEachStoreAtItsPlaceAndRadius()
	{
		HashMap result = module.registerGeofence(new HashMap[] {
			store("Souq Downtown", 25.2048, 55.2708, 500), store("Souq Marina", 25.0800, 55.1400, 500) });

		assertEquals("1", result.get("status"));
		// About 300 m from Downtown's centre: inside its 500 m radius only.
		assertEquals(List.of("Entered: Souq Downtown"), moveTo(25.2075, 55.2708));
		// The same move also leaves Downtown, whose notification is still listed, so only
		// membership is checked here.
		assertTrue(moveTo(25.0800, 55.1400).contains("Entered: Souq Marina"));
	}

	@Test
	public void aSecondRegistrationRegistersOnlyItsOwnStores()
	{
		module.registerGeofence(new HashMap[] { store("Al Qusais Market", 25.2880, 55.3870, 300) });

		// A second call with a different store still answers "1"; the first move below shows that
		// the first call's fence no longer triggers.
		assertEquals("1", module.registerGeofence(new HashMap[] { store("Karama Bazaar", 25.2450, 55.3030, 300) }).get("status"));

		assertEquals(List.of(), moveTo(25.2880, 55.3870));
		assertEquals(List.of("Entered: Karama Bazaar"), moveTo(25.2450, 55.3030));
	}

	@Test
	public void removeGeofencesRemovesTheRegisteredFences()
	{
		module.registerGeofence(new HashMap[] { store("Souq Downtown", 25.2048, 55.2708, 500) });

		HashMap result = module.removeGeofences();

		assertEquals("1", result.get("status"));
		assertEquals("Geo fences removed", result.get("message"));
		// The exact centre lies inside any live 500 m fence, so an empty list shows the fence is
		// gone.
		assertEquals(List.of(), moveTo(25.2048, 55.2708));
	}

	@Test
	public void bootRegistersTheStoredStoresAndSetsTheProgressFlag()
	{
		// The row is written straight into tblgeofences under the column names the boot receiver
		// reads; it holds no radius, and the move below goes to the exact centre.
		ContentValues row = new ContentValues();
		row.put("stor", "Souq Downtown");
		row.put("storeid", "17");
		row.put("lati", 25.2048);
		row.put("longi", 55.2708);
		new DatabaseHandler(activity).getWritableDatabase().insert("tblgeofences", null, row);

		boot();

		assertEquals("TRUE", progressFlag());
		// The boot path builds its text from the stored name as "You have entered … region",
		// unlike the plain title that registerGeofence posts.
		assertEquals(List.of("Entered: You have entered Souq Downtown region"), moveTo(25.2048, 55.2708));
	}

	@Test
	public void enteringAndLeavingAFencePostsANotificationWithTheIconAndLogsIt() throws Exception
	{
		module.registerGeofence(new HashMap[] { store("Souq Downtown", 25.2048, 55.2708, 500) });

		assertEquals(List.of("Entered: Souq Downtown"), moveTo(25.2048, 55.2708));
		// The exit replaces the entry's notification for the same fence.
		assertEquals(List.of("Exited: Souq Downtown"), moveTo(25.0800, 55.1400));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(com.welrozo.souqplanet.R.drawable.ico_notify, posted.getSmallIcon().getResId());
		// Each transition appends a line ending in two spaces plus "Entered:" or "Exited:" and the
		// title, so the last two lines are this test's entry and exit.
		File log = new File(Environment.getExternalStorageDirectory(), "souqplanetlog/souqplanetlog.txt");
		List<String> lines = Files.readAllLines(log.toPath());
		assertTrue(lines.get(lines.size() - 2).endsWith("  Entered: Souq Downtown"));
		assertTrue(lines.get(lines.size() - 1).endsWith("  Exited: Souq Downtown"));
	}

	@Test
	public void fencesEnteredTogetherEachPostTheirOwnNotification()
	{
		module.registerGeofence(new HashMap[] {
			store("Qusais Fresh", 25.2880, 55.3870, 300), store("Qusais Park Mart", 25.2890, 55.3880, 500) });

		// This point is about 50 m from Qusais Fresh and 105 m from Qusais Park Mart, so one move
		// enters both. GeofencingClient puts fences that trigger together on one PendingIntent
		// into a single intent, and each id must still post its own notification.
		List<String> posted = moveTo(25.2884, 55.3872);

		assertEquals(2, posted.size());
		assertTrue(posted.toString(), posted.containsAll(List.of("Entered: Qusais Fresh", "Entered: Qusais Park Mart")));
	}

	@Test
	public void anEmptyOrMissingStoreArrayGivesMinusOne()
	{
		assertEquals("-1", module.registerGeofence(new HashMap[0]).get("status"));
		// A null array is answered like an empty one, with "-1", rather than by throwing.
		assertEquals("-1", module.registerGeofence(null).get("status"));
	}

	@Test
	public void withoutPlayServicesRegisteringAndRemovingGiveMinusOneWithItsMessage()
	{
		// With the package gone, register and remove both take the failure path and carry the same
		// message.
		shadowOf(activity.getPackageManager()).deletePackage(PLAY_SERVICES);

		HashMap registered = module.registerGeofence(new HashMap[] { store("Souq Downtown", 25.2048, 55.2708, 500) });
		HashMap removed = module.removeGeofences();

		assertEquals("-1", registered.get("status"));
		assertEquals(NO_PLAY_SERVICES, registered.get("message"));
		assertEquals("-1", removed.get("status"));
		assertEquals(NO_PLAY_SERVICES, removed.get("message"));
	}

	@Test
	public void bootWithAnEmptyStoreTableRegistersNothingAndLeavesTheFlagFalse()
	{
		// The flag is set to TRUE first, so a FALSE afterwards can only come from the receiver.
		new DatabaseHandler(activity).geofenceProgress("TRUE");

		boot();

		// The receiver resets the flag before reading the stores and, finding none, never sets it back.
		assertEquals("FALSE", progressFlag());
	}
}
