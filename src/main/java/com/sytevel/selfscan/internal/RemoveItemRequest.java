/*
 * Builds the query for taking a quantity off one scanned line, named by its scan index, with or
 * without its linked line.
 */
package com.sytevel.selfscan.internal;

import java.util.Hashtable;

/**
 * GET {url}/RemoveItem?sessionId=..&scanIndex=..&quantity=..&removeLinkedItem=true|false. The
 * reply goes to the ticket, totals and shopping item handlers.
 */
public class RemoveItemRequest extends WebServiceRequest<ServerResponse> {
	private Hashtable<String, String> parameters = new Hashtable<String, String>();

	public RemoveItemRequest(String sessionId, String scanIndex, int quantity, boolean removeLinkedItem) {
		parameters.put("sessionId", sessionId != null ? sessionId : "");
		parameters.put("scanIndex", scanIndex != null ? scanIndex : "");
		parameters.put("quantity", String.valueOf(quantity));
		// String.valueOf gives "true" or "false".
		parameters.put("removeLinkedItem", String.valueOf(removeLinkedItem));
	}

	@Override
	protected String getEndpoint() {
		return "RemoveItem";
	}

	@Override
	public ServerResponse go(String url) throws MDCErrorException {
		// Result is not checked here, so a refusal reaches the caller's handlers inside the
		// response instead of being thrown.
		return request(url, parameters, null);
	}
}
