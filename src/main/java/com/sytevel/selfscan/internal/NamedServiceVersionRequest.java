package com.sytevel.selfscan.internal;

/**
 * The version query with the application's name added as "appName".
 */
public class NamedServiceVersionRequest extends ServiceVersionRequest {
	public NamedServiceVersionRequest(String appName) {
		super();
		// Added after the base constructor has filled the version parameters. A null name is sent
		// as "".
		parameters.put("appName", appName != null ? appName : "");
	}
}
