/*
 * Drives trip jobs through the module against the loopback service: checking the connection,
 * starting and resuming a trip, adding and removing items with a linked deposit, listing the
 * basket, totals, and item lookups from the offline database and from the service. Results are
 * checked both in the module's answers and in the ticket the service records for the trip, read
 * back by trip id.
 */
package com.melrodor.selfscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.internal.ScannedItem;
import com.sytevel.selfscan.internal.ShoppingTrip;
import com.sytevel.selfscan.models.MDCItemInformation;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;
import com.sytevel.selfscan.models.MDCTotalsInformation;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 to 15: connecting, starting and resuming a trip, the basket, totals and item lookups, through the module. */
@RunWith(RobolectricTestRunner.class)
public class SelfscanTripTest extends SelfscanModuleTestBase
{
	private static final String COLA = "6291001000012", DATES = "6291001000029", WATER = "6291001000036",
		DEPOSIT = "6291001000043", CIGARETTES = "6291001000050";
	/**
	 * Expected getLinkedItem entry for WATER as the map prints it: key 0 mapped to the deposit
	 * barcode and further fields joined by the ~||~ separator.
	 */
	private static final String DEPOSIT_LINK = "0=" + DEPOSIT + "~||~Bottle deposit (6)~||~6";

	@Test
	public void canConnectToService() throws Exception
	{
		assertTrue(module.canConnectToService(service.getBaseUrl()));
		try {
			// A path on the service that is not the self-scan endpoint makes the check throw a
			// connection error instead of answering false.
			module.canConnectToService(service.getBaseUrl().replace("/selfscan", "/nothing"));
			fail();
		} catch (MDCException e) {
			assertEquals(MDCErrorCode.SELFSCAN_CONNECTION_ERROR, e.getErrorCode());
		}
	}

	@Test
	public void startShoppingTripAnswersTheTripAndDownloadsTheOfflineDatabase() throws Exception
	{
		// The service blocks this card; the refusal comes back as status -1 with the service's
		// text, not as an exception.
		HashMap refused = module.startShoppingTrip(tripArgs("1000000009", "12"));
		assertEquals("-1", refused.get("status"));
		assertEquals("Customer card 1000000009 is blocked", refused.get("error"));

		HashMap trip = startTrip("1000000001", "12");

		// The answer's tripId is the SDK's trip identifier and also what the module reports
		// afterwards.
		assertEquals(MDCSelfscan.sharedInstance().getShoppingTripInformation().getTripIdentifier(), trip.get("tripId"));
		assertEquals(trip.get("tripId"), module.getTripId());
		assertEquals("Souq Planet Marina Mall, Dubai", trip.get("storeLoc"));
		// startShoppingTrip answers media under the keys mediatype and media, one entry each here.
		assertArrayEquals(new int[] { 1 }, (int[]) trip.get("mediatype"));
		assertArrayEquals(new String[] { "Self-scan at Souq Planet Marina Mall, Dubai" }, (String[]) trip.get("media"));
		assertTrue(MDCSelfscan.sharedInstance().isOfflineDatabaseAvailable());
		String description = ((ShoppingTrip) MDCSelfscan.sharedInstance().getShoppingTripInformation()).getDescription();
		assertTrue(description, description.contains("storeLocation: Souq Planet Marina Mall, Dubai"));
	}

	@Test
	public void resumeShoppingTripKeepsTheBasketAndDownloadsAMissingOfflineDatabase() throws Exception
	{
		String tripId = (String) startTrip("1000000002", "7").get("tripId");
		addItem(COLA, 1, "");
		// The offline files are deleted before resuming so the test can see resume fetch the
		// database again.
		MDCSelfscan.sharedInstance().deleteOfflineDatabases();

		module.resumeShoppingTrip();

		assertEquals(tripId, MDCSelfscan.sharedInstance().getShoppingTripInformation().getTripIdentifier());
		assertEquals("Souq Planet Yas Mall, Abu Dhabi", MDCSelfscan.sharedInstance().getShoppingTripInformation().getStoreLocation());
		// The download runs in the background, hence the wait.
		assertTrue(eventually(() -> MDCSelfscan.sharedInstance().isOfflineDatabaseAvailable()));
		assertTrue(module.getItemsFromCurrentShoppingTrip().containsKey(COLA));
		assertEquals("1", addItem(DATES, 1, "").get("status"));
		// The cola from before and the dates added after resuming make 2 ticket lines, so the
		// basket carried over on the service side too.
		assertEquals(2, service.getTicket(tripId).length());
	}

	@Test
	public void addItemToShoppingTripAddsTheItemWithItsLinkedItem() throws Exception
	{
		String tripId = (String) startTrip("1000000001", "12").get("tripId");

		// The water is added with DEPOSIT as its linked barcode; the ticket gets the water first
		// and the deposit second, with the water's LinkGuid pointing at the deposit's guid.
		HashMap water = addItem(WATER, 1, DEPOSIT);
		HashMap dates = addItem(DATES, 2, "");
		HashMap cigarettes = addItem(CIGARETTES, 1, "");

		assertEquals("1", water.get("status"));
		assertEquals(1, water.get("quantity"));
		JSONArray ticket = service.getTicket(tripId);
		assertEquals(water.get("guid"), ticket.getJSONObject(0).getString("Guid"));
		assertEquals(DEPOSIT, ticket.getJSONObject(1).getString("Barcode"));
		assertEquals(ticket.getJSONObject(1).getString("Guid"), ticket.getJSONObject(0).getString("LinkGuid"));
		assertEquals(2, dates.get("quantity"));
		// addItemToShoppingTrip answers media types under medtyp, unlike mediatype in
		// startShoppingTrip's answer.
		assertArrayEquals(new int[] { 0 }, (int[]) dates.get("medtyp"));
		assertArrayEquals(new String[] { "3.00 off every pack of Khalas dates" }, (String[]) dates.get("media"));
		// Cigarettes are refused and add nothing: 2 lines for water with its deposit plus 1 for
		// the dates make 3.
		assertEquals("-1", cigarettes.get("status"));
		assertEquals("Item not allowed for scanning.", cigarettes.get("error"));
		assertEquals(3, service.getTicket(tripId).length());
	}

	@Test
	public void removingTakesOffOneUnitTheBarcodesLineOrTheItemWithItsLinkedItem() throws Exception
	{
		String tripId = (String) startTrip("1000000001", "12").get("tripId");
		String cola = (String) addItem(COLA, 3, "").get("guid");
		String water = (String) addItem(WATER, 1, DEPOSIT).get("guid");
		addItem(DATES, 1, "");

		// removeAnItem takes one unit off the cola line by guid: 3 - 1 = 2.
		assertEquals("1", module.removeAnItem(cola).get("status"));
		// removeItemWithBarcode drops the dates line, and its answer carries a success text, not a
		// status.
		assertEquals("Item removed successfully.", module.removeItemWithBarcode(DATES).get("success"));
		// Removing the water by guid with the flag true also takes away its linked deposit,
		// leaving quantity 0.
		assertEquals(0, module.removeItemFromShoppingTrip(water, 1, true).getShoppingItem().getQuantity());

		assertEquals(2, module.getItemFromShoppingTrip(cola).getQuantity());
		// Only the cola line and the status key remain in the basket map, and the service ticket
		// is down to that one line with quantity 2.
		assertEquals(new HashSet(Arrays.asList(COLA, "status")), module.getItemsFromCurrentShoppingTrip().keySet());
		JSONArray ticket = service.getTicket(tripId);
		assertEquals(1, ticket.length());
		assertEquals(2, ticket.getJSONObject(0).getInt("Quantity"));
	}

	@Test
	public void listingGivesEachLineAndOneLineByGuid() throws Exception
	{
		startTrip("1000000001", "12");
		// Status 2 answers an empty basket; status 1 a basket that has lines.
		assertEquals("2", module.getItemsFromCurrentShoppingTrip().get("status"));
		String guid = (String) addItem(DATES, 2, "").get("guid");

		HashMap list = module.getItemsFromCurrentShoppingTrip();
		MDCShoppingItem item = module.getItemFromShoppingTrip(guid);

		assertEquals("1", list.get("status"));
		// Each basket entry is one string of fields joined by ~||~, among them description,
		// quantity and guid, with media texts closed by ~|~.
		assertEquals("Dates Khalas 500g~||~2~||~3100.0~||~1850.0~||~" + guid + "~||~600~||~0~|~~||~3.00 off every pack of Khalas dates~|~",
			list.get(DATES));
		assertEquals("Dates Khalas 500g", item.getItemDescription());
		assertEquals(2, item.getQuantity());
		// The same 3100 that getTotalsInformation counts for the dates.
		assertEquals(3100, item.getPrice());
		MDCMediaInformation coupon = item.getAdditionalInformation().get(0);
		assertEquals("Dates 3.00 off", coupon.getTitle());
		assertEquals(101, coupon.getInfoId());
	}

	@Test
	public void getTotalsInformationSumsTheTicket() throws Exception
	{
		startTrip("1000000001", "12");
		addItem(DATES, 2, "");
		addItem(WATER, 1, DEPOSIT);

		MDCTotalsInformation totals = module.getTotalsInformation();

		// Subtotal sums the lines: 3100 for the dates, 900 for the water and 150 for its deposit
		// make 4150; the item count 4 is 2 dates, 1 water and 1 deposit.
		assertEquals(3100 + 900 + 150, totals.getSubTotal());
		assertEquals(600, totals.getDiscount());
		assertEquals(150, totals.getDeposit());
		assertEquals(4, totals.getItemCount());
		assertEquals(31 + 9 + 1, totals.getPoints());
	}

	@Test
	public void itemLookupsUseTheOfflineDatabaseFirstAndTheServiceOtherwise() throws Exception
	{
		startTrip("1000000001", "12");

		// With the offline database present the lookup answers from it; the item is a ScannedItem
		// whose promotion equals its first media text.
		MDCItemInformation dates = module.getItemInformation(DATES).getItem();
		assertEquals("Dates Khalas 500g", dates.getItemDescription());
		assertTrue(dates.isAllowed());
		assertEquals("3.00 off every pack of Khalas dates", dates.getAdditionalInformation().get(0).getText());
		assertEquals("3.00 off every pack of Khalas dates", ((ScannedItem) dates).getPromotion());
		// getLinkedItem answers a map: the deposit entry for WATER, empty for an item with no
		// link, and an error entry for a barcode that is not found.
		assertEquals("{" + DEPOSIT_LINK + "}", module.getLinkedItem(WATER).toString());
		assertEquals("{}", module.getLinkedItem(COLA).toString());
		assertEquals("Item 123 not found", module.getLinkedItem("123").get("error"));

		// After the offline files are deleted the same deposit entry still comes back, now from
		// the service.
		MDCSelfscan.sharedInstance().deleteOfflineDatabases();
		assertFalse(MDCSelfscan.sharedInstance().isOfflineDatabaseAvailable());
		assertEquals("{" + DEPOSIT_LINK + "}", module.getLinkedItem(WATER).toString());
	}

	@Test
	public void offlineLookupFindsTheItemALegacyDefinitionRewritesToACodeOfTheSameLength() throws Exception
	{
		String tripId = (String) startTrip("1000000001", "12").get("tripId");
		// A store's own 13-digit code for the water pack, rewritten by the definition to its 13-digit EAN.
		File offline = new File(MDCSelfscan.sharedInstance().getApplication().getFilesDir(), "OfflineData-" + tripId + ".db3");
		// A legacy definition is written straight into the trip's PARAMETER table: it takes the 9
		// digits after 2100 and prefixes 6291, so 2100001000036 becomes 6291001000036, the WATER
		// barcode, whose deposit the lookup then finds.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(offline.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO PARAMETER VALUES (?, ?)", new Object[] { "PLUBARCODEDEFINITIONS1", "^2100(?<PLU>\\d{9})$;6291${PLU}" });
		db.close();

		assertEquals("{" + DEPOSIT_LINK + "}", module.getLinkedItem("2100001000036").toString());
	}
}
