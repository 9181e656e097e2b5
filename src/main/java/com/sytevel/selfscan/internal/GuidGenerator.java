/*
 * Returns a new random (version 4) UUID as its 36-character hyphenated string.
 */
package com.sytevel.selfscan.internal;

import java.util.UUID;

public class GuidGenerator {
	public static String getGUID()
	{
		return UUID.randomUUID().toString();
	}
}
