package com.melrodor.selfscan;

import static org.junit.Assert.assertEquals;

import com.welrozo.souqplanet.Example;

import java.util.HashMap;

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
		module = new NccselfscanandroidModule(new TiContext(Example.launch()));
	}

	@After
	public void stopService()
	{
		service.stop();
	}

	/** Starts a trip for the card in the given store and checks that the module answered status 1. */
	protected HashMap startTrip(String cardNum, String storeId) throws Exception
	{
		HashMap args = new HashMap();
		args.put("cardNum", cardNum);
		args.put("storeId", storeId);
		args.put("url", service.getBaseUrl());
		args.put("lang", "en");
		HashMap result = module.startShoppingTrip(args);
		assertEquals(result.toString(), "1", result.get("status"));
		return result;
	}
}
