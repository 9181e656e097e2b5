/*
 * Holds the login query parameters for starting a shopping trip and sends them without a body.
 */
package com.sytevel.selfscan.internal;

import java.util.Hashtable;

/**
 * GET {url}/StartTrip?customerCardNumber=..&storeIdentifier=..&language=.. (login). The reply goes
 * to LoginResponseHandler.
 */
public class StartTripRequest extends WebServiceRequest<ServerResponse> {
	/**
	 * Protected so StartTripRequestWithSdkVersion can add sdkVersion and platform after this
	 * constructor fills these three.
	 */
	protected Hashtable<String, String> parameters = new Hashtable<String, String>();

	public StartTripRequest(String customerCardNumber, String storeIdentifier, String language) {
		parameters.put("customerCardNumber", customerCardNumber != null ? customerCardNumber : "");
		parameters.put("storeIdentifier", storeIdentifier != null ? storeIdentifier : "");
		parameters.put("language", language != null ? language : "");
	}

	@Override
	protected String getEndpoint() {
		return "StartTrip";
	}

	@Override
	public ServerResponse go(String url) throws MDCErrorException {
		// Result is not checked here; the response is handed back whole.
		return request(url, parameters, null);
	}
}
