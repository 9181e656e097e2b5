/*
 * Checks that the trip's stores update piece by piece. setParameter adds a key beside those that
 * setParameters stored. A line fetched by its guid, given quantity 3 and written back, is then
 * read by the module with 3 instead of the 2 it was added with.
 */
package com.sytevel.selfscan.internal;

import static org.junit.Assert.assertEquals;

import com.melrodor.selfscan.SelfscanModuleTestBase;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip's local stores: a session's parameters and its basket lines. */
@RunWith(RobolectricTestRunner.class)
public class TripStoresTest extends SelfscanModuleTestBase
{
	@Test
	public void updatingOneParameterOrLineKeepsTheRestOfTheSession() throws Exception
	{
		String tripId = (String) startTrip("1000000001", "12").get("tripId");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("TRIMLEADINGZEROES", "TRUE");
		SessionParameters.setParameters(tripId, parameters);

		SessionParameters.setParameter(tripId, "USEENCRYPTEDDATABASE", "FALSE");

		// The expected map now holds both keys, and map equality compares contents.
		parameters.put("USEENCRYPTEDDATABASE", "FALSE");
		assertEquals(parameters, SessionParameters.getParameters(tripId));

		String guid = (String) addItem("6291001000012", 2, "").get("guid");
		ShoppingItem line = (ShoppingItem) ShoppingItemStore.getShoppingItemWithGUID(guid, tripId);
		line.setQuantity(3);
		ShoppingItemStore.updateShoppingItem(line, tripId);

		assertEquals(3, module.getItemFromShoppingTrip(guid).getQuantity());
	}
}
