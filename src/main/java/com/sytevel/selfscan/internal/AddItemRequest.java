package com.sytevel.selfscan.internal;

import java.util.Hashtable;

/**
 * GET {url}/AddItem?sessionId=..&scanIndex=..&barcode=..&quantity=..&linkedScanIndex=..&linkedBarcode=..
 * The scan indexes are the client's GUIDs for the new line and its linked line ("" when there is
 * none). The reply goes to the ticket, totals and shopping item handlers.
 */
public class AddItemRequest extends WebServiceRequest<ServerResponse> {
	private Hashtable<String, String> parameters = new Hashtable<String, String>();

	/**
	 * Hashtable rejects null values, so null arguments are sent as empty strings and every
	 * parameter is always present.
	 */
	public AddItemRequest(String sessionId, String scanIndex, String barcode, int quantity, String linkedScanIndex, String linkedBarcode) {
		parameters.put("sessionId", sessionId != null ? sessionId : "");
		parameters.put("scanIndex", scanIndex != null ? scanIndex : "");
		parameters.put("barcode", barcode != null ? barcode : "");
		parameters.put("quantity", String.valueOf(quantity));
		parameters.put("linkedScanIndex", linkedScanIndex != null ? linkedScanIndex : "");
		parameters.put("linkedBarcode", linkedBarcode != null ? linkedBarcode : "");
	}

	@Override
	protected String getEndpoint() {
		return "AddItem";
	}

	@Override
	public ServerResponse go(String url) throws MDCErrorException {
		// With no body the call is a GET. A reply with Result false is returned, not thrown; the
		// handlers decide what it means.
		return request(url, parameters, null);
	}
}
