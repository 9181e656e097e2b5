/*
 * Asks the web service for its version, reporting the app and SDK versions read from the
 * MDCSelfscan shared instance at construction.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.MDCSelfscan;

import java.util.Hashtable;

/**
 * GET {url}/GetVersion?appVersion=..&sdkVersion=..&platform=Android. The reply's "Text" ends with
 * the service version; AppVersionResponseHandler reads the result.
 */
public class ServiceVersionRequest extends WebServiceRequest<ServerResponse> {
	/**
	 * Protected so subclasses can add parameters in their constructors before go runs.
	 */
	protected Hashtable<String, String> parameters = new Hashtable<String, String>();

	public ServiceVersionRequest() {
		String appVersion = MDCSelfscan.sharedInstance().getAppVersion();
		parameters.put("appVersion", appVersion != null ? appVersion : "");
		// Not defaulted like appVersion: Hashtable.put throws NullPointerException on a null
		// value.
		parameters.put("sdkVersion", MDCSelfscan.sharedInstance().getSDKVersion());
		parameters.put("platform", "Android");
	}

	@Override
	protected String getEndpoint() {
		return "GetVersion";
	}

	@Override
	public ServerResponse go(String url) throws MDCErrorException {
		// Returned unchecked; the caller reads the result.
		return request(url, parameters, null);
	}
}
