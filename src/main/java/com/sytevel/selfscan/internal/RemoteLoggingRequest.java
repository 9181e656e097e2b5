/*
 * Sends a block of log text for a session and reports whether the server accepted it.
 */
package com.sytevel.selfscan.internal;

import java.util.Hashtable;

/**
 * POST {url}/Log?sessionId=.. with the log lines as the raw body. Returns the server's Result.
 */
public class RemoteLoggingRequest extends WebServiceRequest<Boolean> {
	private String sessionId;
	private String messageText;

	public RemoteLoggingRequest(String sessionId, String messageText) {
		this.sessionId = sessionId;
		this.messageText = messageText;
	}

	@Override
	protected String getEndpoint() {
		return "Log";
	}

	@Override
	public Boolean go(String url) throws MDCErrorException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sessionId", sessionId != null ? sessionId : "");

		// A null message still sends a body, an empty one; a false Result is returned as false
		// rather than thrown.
		return request(url, parameters, messageText != null ? messageText : "").hasResult();
	}
}
