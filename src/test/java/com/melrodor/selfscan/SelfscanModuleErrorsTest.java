/*
 * Drives the self-scan module through its refusal paths, each test starting from the fresh module
 * and service the base class sets up. Refusals come back two ways: as status and error entries in
 * the result map, or as an MDCException whose error code is checked.
 */
package com.melrodor.selfscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error paths the module checks: missing parameters, unknown barcodes and lines, no active trip. */
@RunWith(RobolectricTestRunner.class)
public class SelfscanModuleErrorsTest extends SelfscanModuleTestBase
{
	@Test
	public void aMissingParameterGivesNoStatus() throws Exception
	{
		HashMap noLanguage = tripArgs("1000000001", "12");
		// Only the language is taken out, so the empty result is tied to that key rather than to
		// the card or store.
		noLanguage.remove("lang");
		assertTrue(module.startShoppingTrip(noLanguage).isEmpty());

		HashMap noBarcode = new HashMap();
		noBarcode.put("quantity", 1);
		noBarcode.put("lnkbarcode", "");
		// With no barcode key the whole result is a single error entry, without any status entry.
		assertEquals("{error=required parameter is missing}", module.addItemToShoppingTrip(noBarcode).toString());
	}

	@Test
	public void anUnknownBarcodeOrLineIsNotFound() throws Exception
	{
		startTrip("1000000001", "12");

		HashMap unknown = addItem("6291009999999", 1, "");
		assertEquals("-1", unknown.get("status"));
		assertEquals("Barcode does not exist in offline database.", unknown.get("error"));
		try {
			module.removeItemFromShoppingTrip("no-such-line", 1, false);
			fail("a line not in the basket was removed");
		} catch (MDCException e) {
			assertEquals(MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR, e.getErrorCode());
		}
	}

	@Test
	public void withoutAnActiveTripNothingIsAdded() throws Exception
	{
		startTrip("1000000002", "12");
		// Cancelling ends the trip just started, so the add below meets no active trip.
		module.cancelShoppingTrip();

		HashMap added = addItem("6291001000012", 1, "");

		assertEquals("-1", added.get("status"));
		assertEquals("No shopping trip instantiated.", added.get("error"));
	}
}
