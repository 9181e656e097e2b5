/*
 * Checks the app shell that Example.launch starts. The launcher opens SouqPlanetActivity inside
 * SouqPlanetApplication. The application installs AssetCryptImpl and registers five external
 * modules with both the V8 runtime and the custom module infos before the root activity reads
 * app.js. The self-scan module exposes every public instance method to scripts, and assets are
 * read through the installed crypt.
 */
package com.welrozo.souqplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melrodor.selfscan.NccselfscanandroidModule;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest
{
	@Test
	public void launchStartsTheActivityAfterTheApplicationRegisteredItsModules() throws Exception
	{
		Activity activity = Example.launch();

		assertTrue(activity instanceof SouqPlanetActivity);
		TiApplication app = (TiApplication) activity.getApplication();
		assertTrue(app instanceof SouqPlanetApplication);
		assertEquals("Souq Planet", app.getAppInfo().getName());
		assertTrue(KrollAssetHelper.getAssetCrypt() instanceof AssetCryptImpl);
		// The same five ids must appear both among the runtime's external modules and in the
		// custom module infos; comparing sets ignores order.
		HashSet<String> ids = new HashSet<String>(Arrays.asList("analytics.google", "com.melrodor.selfscan", "ti.map",
			"com.welrozo.scanner", "com.welrozo.geofencing"));
		assertEquals(ids, ((V8Runtime) KrollRuntime.getInstance()).getExternalModules().keySet());
		assertEquals(ids, KrollModule.getCustomModuleInfos().keySet());
		// The scanner module is registered under com.welrozo.scanner, but its info carries a
		// different name.
		assertEquals("uniquescanner", KrollModule.getCustomModuleInfos().get("com.welrozo.scanner").getName());
		// The root activity reads app.js only after verifyCustomModules has returned.
		assertTrue(ShadowLog.getLogsForTag("TiRootActivity").stream().anyMatch(l -> l.msg.startsWith("app.js")));
	}

	@Test
	public void theSelfscanModuleIsBoundUnderItsRegisteredIdWithEachCall()
	{
		assertEquals("com.melrodor.selfscan", NccselfscanandroidModule.class.getAnnotation(Kroll.module.class).id());
		for (Method method : NccselfscanandroidModule.class.getDeclaredMethods()) {
			// Only public instance methods must carry Kroll.method; statics and non-public helpers
			// are skipped.
			if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
				assertTrue(method.getName(), method.isAnnotationPresent(Kroll.method.class));
			}
		}
	}

	@Test
	public void assetsAreReadThroughTheInstalledCrypt() throws Exception
	{
		Example.launch();

		// An asset that is not listed gives null rather than throwing.
		assertNull(KrollAssetHelper.readAsset("no/such.js"));
		// A listed asset goes to the runtime's decoder, which these sources do not hold.
		assertEquals("", KrollAssetHelper.readAsset("DB.js"));
	}
}
