/*
 * Covers the template members that both modules carry. example and exampleProp on the geofencing
 * module answer fixed text whatever is set. Each of the three view proxies builds a
 * TiCompositeLayout whose arrangement follows the creation dict's layout key, keeps a fixed
 * message, and logs printMessage under its tag.
 */
package com.welrozo.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welrozo.souqplanet.Example;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The module template's calls and the three view proxies (geofencing's two and self-scan's one). */
@RunWith(RobolectricTestRunner.class)
public class TemplateCallsTest
{
	/**
	 * Every proxy's getMessage answers this text, whatever setMessage was given.
	 */
	private static final String MESSAGE = "Hello World from my module";

	@Test
	public void moduleExampleAndExamplePropertyAnswerHelloWorld() throws Exception
	{
		UcsgeofencingandroidModule module = new UcsgeofencingandroidModule(new TiContext(Example.launch()));

		assertEquals("hello world", module.example());
		module.setExampleProp("changed");
		// The setter has no effect: the property still answers the fixed "hello world".
		assertEquals("hello world", module.getExampleProp());
	}

	/** Creates the proxy's view as the runtime does and answers its layout's arrangement. */
	private static LayoutArrangement arrangement(TiViewProxy proxy, Activity activity, String layout)
	{
		KrollDict options = new KrollDict();
		// Leaving the layout key out is the null case, which must give DEFAULT just as an unknown
		// name does.
		if (layout != null) {
			options.put("layout", layout);
		}
		options.put("message", "created");
		// The dict is applied before createView, so the new view sees this call's layout and
		// message.
		proxy.handleCreationDict(options);
		TiUIView view = proxy.createView(activity);
		// Each proxy's view fills both its width and its height.
		assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
		return ((TiCompositeLayout) view.getNativeView()).getArrangement();
	}

	@Test
	public void viewProxiesMakeACompositeLayoutArrangedByLayoutAndKeepAFixedMessage() throws Exception
	{
		Activity activity = Example.launch();
		com.melrodor.selfscan.ExampleProxy selfscan = new com.melrodor.selfscan.ExampleProxy();
		ExampleProxy example = new ExampleProxy();
		UcsgeofenceProxy ucsgeofence = new UcsgeofenceProxy();

		for (TiViewProxy proxy : new TiViewProxy[] { selfscan, example, ucsgeofence }) {
			// Each proxy is reused for all four layouts, and every arrangement call builds a new
			// view from the latest dict.
			proxy.setActivity(activity);
			assertEquals(LayoutArrangement.DEFAULT, arrangement(proxy, activity, null));
			assertEquals(LayoutArrangement.VERTICAL, arrangement(proxy, activity, "vertical"));
			assertEquals(LayoutArrangement.HORIZONTAL, arrangement(proxy, activity, "horizontal"));
			// "composite" names no arrangement of its own here, so it maps back to DEFAULT.
			assertEquals(LayoutArrangement.DEFAULT, arrangement(proxy, activity, "composite"));
		}
		selfscan.setMessage("changed");
		example.setMessage("changed");
		ucsgeofence.setMessage("changed");
		assertEquals(MESSAGE, selfscan.getMessage());
		assertEquals(MESSAGE, example.getMessage());
		assertEquals(MESSAGE, ucsgeofence.getMessage());
		selfscan.printMessage("one");
		example.printMessage("two");
		ucsgeofence.printMessage("three");
		// The self-scan proxy logs under the same ExampleProxy tag as geofencing's ExampleProxy,
		// so each assertion looks for its own message text.
		assertTrue(ShadowLog.getLogsForTag("ExampleProxy").stream().anyMatch(l -> l.msg.equals("printing message: one")));
		assertTrue(ShadowLog.getLogsForTag("ExampleProxy").stream().anyMatch(l -> l.msg.equals("printing message: two")));
		assertTrue(ShadowLog.getLogsForTag("UcsgeofenceProxy").stream().anyMatch(l -> l.msg.equals("printing message: three")));
	}
}
