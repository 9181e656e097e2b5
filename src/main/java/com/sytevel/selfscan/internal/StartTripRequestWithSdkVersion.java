package com.sytevel.selfscan.internal;

/**
 * The login with the SDK version and platform added, for services from version 2.5.0.25 on.
 */
public class StartTripRequestWithSdkVersion extends StartTripRequest {
	public StartTripRequestWithSdkVersion(String customerCardNumber, String storeIdentifier, String language, String sdkVersion, String platform) {
		super(customerCardNumber, storeIdentifier, language);
		// Added after the base login parameters. Null values are sent as "".
		parameters.put("sdkVersion", sdkVersion != null ? sdkVersion : "");
		parameters.put("platform", platform != null ? platform : "");
	}
}
