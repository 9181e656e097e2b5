package com.sytevel.selfscan.internal;

import android.util.Base64;

import java.net.HttpURLConnection;

/**
 * Adds HTTP Basic authorization when the URL carries user info ("user:password@host"), which
 * HttpURLConnection does not send by itself. Without user info the connection is left as it is.
 */
public class AuthorizationHelper {
	public static void setupAuthorizationIfNeeded(HttpURLConnection connection) {
		String userInfo = connection.getURL().getUserInfo();
		if (userInfo != null) {
			// The user info is encoded exactly as it appears in the URL, in the platform charset.
			// For example, "a:b" becomes "YTpi". NO_WRAP keeps the header on one line.
			String credentials = Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", "Basic " + credentials);
		}
	}
}
