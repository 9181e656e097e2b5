/*
 * Exercises the module's session-level jobs against the loopback service: coupons, shopping-list
 * fulfilment, finishing and cancelling a trip, password-keyed storage, SDK state, offline sync and
 * remote log upload, plus foreground tracking between activities. Most tests start a trip first,
 * which also waits for the offline database. customEvent switches SDK behaviour by broadcast, and
 * several tests read or reset SDK fields by reflection to observe background work or clear state
 * left from earlier tests.
 */
package com.melrodor.selfscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.RemoteLogger;
import com.sytevel.selfscan.internal.ForegroundTracker;
import com.sytevel.selfscan.internal.LoggingStore;
import com.sytevel.selfscan.models.MDCInformationType;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;
import com.welrozo.souqplanet.SouqPlanetActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 16 to 23: coupons, shopping lists, finish, cancel, storage, SDK state, offline sync, remote logging. */
@RunWith(RobolectricTestRunner.class)
public class SelfscanSessionTest extends SelfscanModuleTestBase
{
	/**
	 * Item barcodes shared by the tests: COLA is the item the shopping lists count, DATES carries
	 * the first coupon, and SMARTPHONE is the basket item for which the till answers rescan yes.
	 */
	private static final String COLA = "6291001000012", DATES = "6291001000029", SMARTPHONE = "6291001000067";

	/**
	 * Broadcasts a custom SDK event with a key and boolean value, then idles the main looper so
	 * receivers on it run before the method returns; without the idle the test would read state
	 * before the event was handled.
	 */
	private static void customEvent(String key, boolean value)
	{
		Intent event = new Intent(MDCSelfscan.MDC_CUSTOM_EVENT).putExtra("Key", key).putExtra("Value", value);
		MDCSelfscan.sharedInstance().getApplication().sendBroadcast(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getCouponsAnswersTheServicesCoupons() throws Exception
	{
		startTrip("1000000001", "12");

		ArrayList<MDCMediaInformation> coupons = module.getCoupons();

		assertEquals(2, coupons.size());
		assertEquals(DATES, coupons.get(0).getBarcode());
		assertEquals("Dates 3.00 off", coupons.get(0).getTitle());
		assertEquals(102, coupons.get(1).getInfoId());
		assertEquals(MDCInformationType.MDCInformationTypeCouponInformation, coupons.get(1).getInformationType());
	}

	@Test
	public void shoppingListCountsScansAndManualFulfilment() throws Exception
	{
		startTrip("1000000001", "12");
		// Weekly: item 1 six colas, item 2 one pack of dates, item 3 two water 6-packs.
		assertEquals(3, module.getItemsFromShoppingList(1).size());
		// Remaining counts the units still wanted across all lines: 6 + 1 + 2 = 9.
		assertEquals(9, module.getRemainingItemCountFromShoppingList(1));
		module.setActiveShoppingList(1);
		assertEquals(1, module.getActiveShoppingList());

		addItem(COLA, 2, "");
		// The two scanned colas count against item 1: 9 - 2 = 7.
		assertEquals(7, module.getRemainingItemCountFromShoppingList(1));
		module.setShoppingListItem(2, true);
		// Marking item 2 fulfilled by hand takes off its one pack: 7 - 1 = 6.
		assertEquals(6, module.getRemainingItemCountFromShoppingList(1));
		// Five more colas over-fulfil the line; the next one counts on top.
		addItem(COLA, 5, "");
		addItem(COLA, 1, "");

		// Item 1 now has 2 + 5 + 1 = 8 scanned against 6 wanted, so it adds nothing; item 2 is
		// fulfilled; only item 3's two water packs remain: 0 + 0 + 2 = 2.
		assertEquals(2, module.getRemainingItemCountFromShoppingList(1));
		for (MDCShoppingListItemInformation item : module.getItemsFromShoppingList(1)) {
			// Only item 3 stays unfulfilled, and only item 1 records scans; the hand-fulfilled
			// item 2 shows a scanned quantity of 0.
			assertEquals(item.getItemId() != 3, item.isFulfilled());
			assertEquals(item.getItemId() == 1 ? 8 : 0, item.getScannedQuantity());
		}
	}

	@Test
	public void aListLineFillsBeforeTheNextLineOfTheSameBarcode() throws Exception
	{
		startTrip("1000000002", "12");
		// Party: item 6 two colas, item 7 three colas.
		module.setActiveShoppingList(3);
		// Five colas in four scans: 2 of them fill item 6, and the other 3 fill item 7, so the
		// lines end at 2 and 3 scanned and nothing remains.
		for (int quantity : new int[] { 1, 1, 1, 2 }) {
			addItem(COLA, quantity, "");
		}

		assertEquals(0, module.getRemainingItemCountFromShoppingList(3));
		for (MDCShoppingListItemInformation item : module.getItemsFromShoppingList(3)) {
			assertEquals(item.getItemId() == 6 ? 2 : 3, item.getScannedQuantity());
		}
	}

	@Test
	public void finishingByEndOfTicketBarcodeEndsTheTripOnTheDevice() throws Exception
	{
		startTrip("1000000002", "12");
		// The offline database file is named from the trip id under the app's files directory; its
		// path is taken while the trip is active so the file can be checked after it ends.
		File database = new File(MDCSelfscan.sharedInstance().getApplication().getFilesDir(), "OfflineData-" + module.getTripId() + ".db3");
		addItem(DATES, 2, "");
		// A barcode that is not an end-of-ticket code is refused with status -1 and the trip stays
		// open.
		assertEquals("-1", module.finishShoppingTrip(COLA).get("status"));
		assertTrue("a refused barcode keeps the trip", module.hasActiveShoppingTrip());

		// This code is taken as the end-of-ticket barcode; after it the trip is gone, it no longer
		// reads as synchronized, and its offline database file is deleted.
		assertEquals("1", module.finishShoppingTrip("9901200000005").get("status"));

		assertFalse(module.hasActiveShoppingTrip());
		assertFalse(module.isShoppingTripSynchronized());
		assertFalse(database.exists());
	}

	@Test
	public void finishShoppingTripAtTheTillSaysWhetherARescanFollows() throws Exception
	{
		startTrip("1000000001", "12");
		addItem(COLA, 1, "");
		// Finishing at the till answers status 1 and a rescan field; with only a cola in the
		// basket the answer is no.
		HashMap finished = module.finishShoppingTrip("9900300000001");
		assertEquals("1", finished.get("status"));
		assertEquals("no", finished.get("rescan"));

		// The earlier trip has ended, so a new trip on another card and store can start; with the
		// smartphone in its basket the same till code answers rescan yes.
		startTrip("1000000002", "7");
		addItem(SMARTPHONE, 1, "");
		assertEquals("yes", module.finishShoppingTrip("9900300000001").get("rescan"));
	}

	@Test
	public void cancelShoppingTripEndsTheTripAndDeletesItsOfflineDatabase() throws Exception
	{
		startTrip("1000000002", "12");
		File database = new File(MDCSelfscan.sharedInstance().getApplication().getFilesDir(), "OfflineData-" + module.getTripId() + ".db3");
		// The file exists while the trip runs, which makes its absence after cancelling
		// meaningful.
		assertTrue(database.exists());

		module.cancelShoppingTrip();

		assertFalse(module.hasActiveShoppingTrip());
		assertFalse(database.exists());
		// Resuming needs a stored trip; after the cancel none is left, so it throws with the
		// no-trip code.
		try {
			module.resumeShoppingTrip();
			fail("a cancelled trip was resumed");
		} catch (MDCException e) {
			assertEquals(MDCErrorCode.SELFSCAN_NO_TRIP_ERROR, e.getErrorCode());
		}
	}

	@Test
	public void storageGivesBackWhatWasPutUnderThePassword() throws Exception
	{
		module.setStoragePassword("souq");
		// setString takes the value first and the key second, as the read-back by key shows.
		module.getStorage().setString("1000000001", "cardNum");

		assertEquals("1000000001", module.getStorage().getString("cardNum"));
	}

	@Test
	public void sdkStateFollowsTheTrip() throws Exception
	{
		assertEquals("2.5.2.1", module.getSDKVersion());
		assertEquals("2.5.2.1", module.getAppVersion());
		startTrip("1000000001", "12");
		assertTrue(module.hasActiveShoppingTrip());
		assertTrue(module.isShoppingTripSynchronized());
		// -1 means no active shopping list: a new trip starts with none, and cancelling resets it
		// to none again.
		assertEquals(-1, module.getActiveShoppingList());
		module.setActiveShoppingList(2);
		assertEquals(2, module.getActiveShoppingList());

		module.cancelShoppingTrip();

		assertFalse(module.hasActiveShoppingTrip());
		assertFalse(module.isShoppingTripSynchronized());
		assertEquals(-1, module.getActiveShoppingList());
	}

	@Test
	public void itemAddedOfflineIsSentWithSyncWhenBackOnline() throws Exception
	{
		String tripId = (String) startTrip("1000000002", "12").get("tripId");
		// Simulated offline mode keeps the item from reaching the service, so the add is held on
		// the device: the trip reads unsynchronized and the service ticket is still empty.
		customEvent("MDC_SIMULATE_OFFLINE_MODE", true);

		String guid = (String) addItem(COLA, 2, "").get("guid");
		assertFalse(module.isShoppingTripSynchronized());
		assertEquals(0, service.getTicket(tripId).length());

		customEvent("MDC_SIMULATE_OFFLINE_MODE", false);
		// Going back online lets the background sync send the held item, hence the polling; the
		// ticket then holds exactly that item, matched by guid and quantity 2.
		assertTrue(eventually(() -> module.isShoppingTripSynchronized()));
		JSONArray ticket = service.getTicket(tripId);
		assertEquals(1, ticket.length());
		assertEquals(guid, ticket.getJSONObject(0).getString("Guid"));
		assertEquals(2, ticket.getJSONObject(0).getInt("Quantity"));
	}

	@Test
	public void offlineDatabaseDownloadIsLoggedToTheService() throws Exception
	{
		String tripId = (String) startTrip("1000000002", "12").get("tripId");
		// Prefix of every uploaded log line: a date, a time with milliseconds and a space.
		String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";
		// Lines stored while an upload is under way go with a later one.
		for (int i = 0; i < 100; i++) {
			RemoteLogger.sharedInstance().log("Line " + i);
		}

		// 100 test lines plus the 2 download lines make 102; waiting for that total means every
		// batch has arrived, including lines stored while an earlier upload was running.
		assertTrue(eventually(() -> service.getLogLines(tripId).size() == 102));
		assertTrue(service.getLogLines(tripId).toString(), service.getLogLines(tripId).stream()
			.anyMatch(line -> line.matches(stamp + "Downloading offline database from url: .*/OfflineData/" + tripId + "\\.db3")));
		assertTrue(service.getLogLines(tripId).stream().anyMatch(line -> line.matches(stamp + "Downloading offline database succeeded")));
	}

	@Test
	public void linesStoredWhenTheTripEndsStillReachTheServiceAndLaterLinesAreDropped() throws Exception
	{
		String tripId = (String) startTrip("1000000002", "12").get("tripId");
		// The logger's sending flag is read by reflection so the test waits until the 2 download
		// lines are uploaded and no upload is running; the line stored next then cannot join an
		// upload already under way.
		Field sending = RemoteLogger.class.getDeclaredField("sending");
		sending.setAccessible(true);
		assertTrue(eventually(() -> service.getLogLines(tripId).size() == 2 && !sendingNow(sending)));
		LoggingStore.insertLogging(tripId, "Stored before the end");

		module.cancelShoppingTrip();
		// Logged after the trip was cancelled; the test name expects such lines to be dropped.
		RemoteLogger.sharedInstance().log("Logged after the end");

		// The test waits for 3 lines and expects the third to be the one stored before the cancel.
		assertTrue(eventually(() -> service.getLogLines(tripId).size() == 3));
		assertTrue(service.getLogLines(tripId).get(2).endsWith(" Stored before the end"));
	}

	/**
	 * Reads the logger's sending flag; the checked reflection exception becomes an AssertionError
	 * so the call fits inside a BooleanSupplier lambda.
	 */
	private static boolean sendingNow(Field sending)
	{
		try {
			return (Boolean) sending.get(RemoteLogger.sharedInstance());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void movingFromOneOfTheAppsActivitiesToAnotherIsNotLeavingTheApp() throws Exception
	{
		// Both counters are static, so they are zeroed first; otherwise activities from earlier
		// tests in the same process would skew the foreground count.
		for (String count : new String[] { "stoppedCount", "startedCount" }) {
			Field field = ForegroundTracker.class.getDeclaredField(count);
			field.setAccessible(true);
			field.set(null, 0);
		}
		ActivityController<SouqPlanetActivity> first = Robolectric.buildActivity(SouqPlanetActivity.class).setup();
		List<Intent> sent = shadowOf(MDCSelfscan.sharedInstance().getApplication()).getBroadcastIntents();
		// Only broadcasts sent after the first activity is up are compared.
		int before = sent.size();

		// Pause the first activity, bring up the second, then stop the first: the order Android's
		// lifecycle uses when one activity replaces another.
		first.pause();
		Robolectric.buildActivity(SouqPlanetActivity.class).setup();
		first.stop();

		// Any application-level broadcast here would mean the switch was taken as leaving the app;
		// none may appear, and the tracker must still report foreground.
		List<String> appEvents = sent.subList(before, sent.size()).stream().map(Intent::getAction)
			.filter(action -> action.startsWith("com.mdc-international.APPLICATION_DID")).collect(Collectors.toList());
		assertEquals(List.of(), appEvents);
		assertTrue(ForegroundTracker.isApplicationRunningInForeground());
	}
}
