/*
 * Covers two ways barcodes are parsed: spec strings from a login reply's parameters, registered in
 * the shared FormatRegistry, and legacy regex definitions applied by DefinitionParser. The
 * registry is shared across tests, so its formats are removed after each one.
 */
package com.sytevel.selfscan.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytevel.selfscan.MDCSelfscan;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Barcode definitions: the session parameters' specs through FormatRegistry, and the legacy regex definitions. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDefinitionsTest
{
	@After
	public void clearFormats()
	{
		FormatRegistry.sharedInstance().removeFormats();
	}

	@Test
	public void sessionDefinitionsParseIntoTheirBarcodeTypes() throws Exception
	{
		// A login reply's parameters, as the trip manager applies them to the registry.
		JSONObject login = new JSONObject("{\"Session\":{\"DatabaseUrl\":\"\",\"SessionId\":\"S1\",\"StoreLocation\":\"Store\"},"
			+ "\"MyModuleInfo\":{\"CouponsAvailable\":false,\"ShoppingListsAvailable\":false},\"ParameterInformation\":["
			+ "{\"Name\":\"PriceBarcodeDefinitions1\",\"Value\":\"20XXXXXPPPPPc | X:Plu, P:Price | trim(XXXXX)\"},"
			+ "{\"Name\":\"EndOfTicketBarcodeDefinitions1\",\"Value\":\"99PPPNNNNNNNc | P:PosNumber\"}]}");
		MDCSelfscan.createSharedInstance(RuntimeEnvironment.getApplication(), "2.5.2.1");
		// Only constructing the manager is needed; that step fills the registry from
		// ParameterInformation.
		new ShoppingTripManager(new ShoppingTrip(login, null, "en", true, false), null);
		FormatRegistry registry = FormatRegistry.sharedInstance();

		// 2000123012506 against 20XXXXXPPPPPc: the X digits 00123, trimmed to 123, become the
		// referrer, the P digits 01250 read as price 1250, and the last 6 is the check digit.
		Barcode price = registry.parse("2000123012506");
		assertTrue(price instanceof PriceEndBarcode);
		assertEquals(1250.0, ((UnknownBarcode) price).getPrice(), 0.0);
		assertEquals("123", price.getOriginalReferrer());

		// 9904200000017 against 99PPPNNNNNNNc: the three P digits 042 give position number 42.
		Barcode endOfTicket = registry.parse("9904200000017");
		assertEquals(42, ((PositionalBarcode) endOfTicket).getPosNumber().intValue());

		// A wrong check digit matches no spec.
		Barcode unknown = registry.parse("2000123012505");
		// A code that matches no spec falls back to a plain UnknownBarcode that keeps the whole
		// code as referrer.
		assertSame(UnknownBarcode.class, unknown.getClass());
		assertEquals("2000123012505", unknown.getOriginalReferrer());
	}

	@Test
	public void aDecimalFieldKeepsItsDigitsInTheReferrerAndAnAbsentMaskedFieldIsNoMatch()
	{
		// 19.99 has no exact float: the referrer still reads 01999.
		Barcode price = BarcodeFormat.create(PriceEndBarcode.class, "20XXXXXPPPPPc | X:Plu, P:Price[2] | XXXXXPPPPP").parse("2000123019994");
		// P:Price[2] reads 01999 as 19.99, yet the referrer mask XXXXXPPPPP still prints the raw
		// digits 00123 and 01999.
		assertEquals("0012301999", price.getOriginalReferrer());

		// The barcode holds no Q digits, and an empty value is shorter than the mask's "12" prefix.
		assertNull(BarcodeFormat.create(UnknownBarcode.class, "20XXXXXPPPPPc | X:Plu, P:Price, Q:Qty=12*").parse("2000123012506"));
	}

	@Test
	public void legacyDefinitionCopiesNamedGroupsAndRewritesTheBarcode()
	{
		// parseUsingDefinition fills output with the rewritten barcode and fields with the named
		// groups.
		AtomicReference<String> output = new AtomicReference<String>();
		AtomicReference<Dictionary<String, String>> fields = new AtomicReference<Dictionary<String, String>>();

		// The second named group is referenced, so its number must follow the group order.
		assertTrue(new DefinitionParser("2000123012506").parseUsingDefinition("^20(?<Plu>\\d{5})(?<PRICE>\\d{5})\\d$;${PRICE}", output, fields));
		// A definition is pattern;replacement, so ${PRICE} gives 01250.
		assertEquals("01250", output.get());
		Hashtable<String, String> expected = new Hashtable<String, String>();
		// Group names come back upper-cased: Plu is stored as PLU.
		expected.put("PLU", "00123");
		expected.put("PRICE", "01250");
		assertEquals(expected, fields.get());

		// A code the pattern does not match answers false.
		assertFalse(new DefinitionParser("9904200000017").parseUsingDefinition("^20(?<PLU>\\d{5})(?<PRICE>\\d{5})\\d$;${PLU}", output, fields));
	}

	@Test
	public void legacyDefinitionMatchesWithItsSuffixAndGivesEmptyForAnAbsentGroup()
	{
		AtomicReference<String> output = new AtomicReference<String>();
		AtomicReference<Dictionary<String, String>> fields = new AtomicReference<Dictionary<String, String>>();

		// The E after the second semicolon is matched as a suffix: 99042 plus E fits the pattern
		// with POSNUMBER 042, and the optional PARAM group, absent here, is reported as an empty
		// string.
		assertTrue(new DefinitionParser("99042").parseUsingDefinition("^99(?<POSNUMBER>\\d{3})(?<PARAM>\\d)?E$;${POSNUMBER};E", output, fields));
		assertEquals("042", output.get());
		assertEquals("", fields.get().get("PARAM"));
	}
}
