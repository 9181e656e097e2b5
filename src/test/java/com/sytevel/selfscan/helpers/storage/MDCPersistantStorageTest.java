/*
 * Checks that the SDK's persistent storage is tied to the current password: a value stored under
 * one password reads back as an empty string under another and reappears once the first is set
 * again.
 */
package com.sytevel.selfscan.helpers.storage;

import static org.junit.Assert.assertEquals;

import com.sytevel.selfscan.MDCSelfscan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MDCPersistantStorageTest
{
	@Test
	public void valueReadsBackOnlyUnderThePasswordItWasStoredWith()
	{
		MDCSelfscan.createSharedInstance(RuntimeEnvironment.getApplication(), "2.5.2.1");
		MDCSelfscan sdk = MDCSelfscan.sharedInstance();

		sdk.setStoragePassword("first");
		sdk.getStorage().setString("4711", "card");
		sdk.setStoragePassword("second");
		assertEquals("", sdk.getStorage().getString("card"));

		sdk.setStoragePassword("first");
		assertEquals("4711", sdk.getStorage().getString("card"));
	}
}
