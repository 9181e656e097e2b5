package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Hashtable;

/**
 * GET {url}/Finish?sessionId=..&posNumber=.. A refused finish is thrown, so the caller does not
 * mark the trip finished.
 */
public class FinishRequest extends WebServiceRequest<ServerResponse> {
	private Hashtable<String, String> parameters = new Hashtable<String, String>();
	/**
	 * Raw POST body, or null for a GET.
	 */
	protected String body;

	/**
	 * Null session id is sent as "" because Hashtable rejects null values.
	 */
	public FinishRequest(int posNumber, String sessionId) {
		parameters.put("sessionId", sessionId != null ? sessionId : "");
		parameters.put("posNumber", String.valueOf(posNumber));
	}

	@Override
	protected String getEndpoint() {
		return "Finish";
	}

	@Override
	public ServerResponse go(String url) throws MDCErrorException {
		// A null body makes this a GET. FinishWithSupportRequest sets a body, which turns it into
		// a POST with the same query parameters.
		ServerResponse response = request(url, parameters, body);
		if (!response.hasResult()) {
			throw new MDCErrorException(response.getText(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		return response;
	}
}
