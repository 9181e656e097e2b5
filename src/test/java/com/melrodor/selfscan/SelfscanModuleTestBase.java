package com.melrodor.selfscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytevel.selfscan.MDCSelfscan;
import com.welrozo.souqplanet.Example;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.appcelerator.titanium.TiContext;
import org.junit.After;
import org.junit.Before;

import selfscanservice.SelfscanService;

/** The launched app, its self-scan module as the runtime creates it, and the service stand-in on loopback. */
public abstract class SelfscanModuleTestBase
{
	protected SelfscanService service;
	protected NccselfscanandroidModule module;

	@Before
	public void startAppAndService() throws Exception
	{
		service = new SelfscanService();
		service.start();
		// The SDK is made once per process; each test is a new app, so each gets the SDK its app would have.
		Field instance = MDCSelfscan.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Made after the reset, so this test's app gets its own SDK rather than the one left over
		// from the previous test.
		module = new NccselfscanandroidModule(new TiContext(Example.launch()));
	}

	@After
	public void stopService()
	{
		service.stop();
	}

	/**
	 * Starts a trip for the card in the given store, checks that the module answered status 1 and waits until the
	 * trip's offline database has downloaded and opened.
	 */
	protected HashMap startTrip(String cardNum, String storeId) throws Exception
	{
		HashMap result = module.startShoppingTrip(tripArgs(cardNum, storeId));
		assertEquals(result.toString(), "1", result.get("status"));
		// The database arrives on the SDK's background threads, and the item lookups in the tests
		// rely on it being open.
		assertTrue("offline database", eventually(() -> MDCSelfscan.sharedInstance().isOfflineDatabaseAvailable()));
		return result;
	}

	/** The arguments the scripts hand to startShoppingTrip. */
	protected HashMap tripArgs(String cardNum, String storeId)
	{
		HashMap args = new HashMap();
		args.put("cardNum", cardNum);
		args.put("storeId", storeId);
		// Points the trip at this test's loopback service.
		args.put("url", service.getBaseUrl());
		args.put("lang", "en");
		return args;
	}

	/** Adds an item through the module as the scripts do; an empty linked barcode means none. */
	protected HashMap addItem(String barcode, int quantity, String linkedBarcode) throws Exception
	{
		HashMap args = new HashMap();
		args.put("barcode", barcode);
		args.put("quantity", quantity);
		args.put("lnkbarcode", linkedBarcode);
		return module.addItemToShoppingTrip(args);
	}

	/** Waits up to 10 s for a condition that the SDK's background threads bring about; answers whether it holds. */
	protected static boolean eventually(BooleanSupplier condition) throws InterruptedException
	{
		// The 10000 ms deadline, polled every 20 ms, gives roughly 500 checks at most.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a condition that came true during the last sleep
		// still counts.
		return condition.getAsBoolean();
	}
}
