/*
 * Looks up one item by barcode within the session and returns it as a ScannedItem built from the
 * reply.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Hashtable;

import org.json.JSONException;

/**
 * GET {url}/GetItemInfo?sessionId=..&barcode=..; the reply carries the item under "ItemInfo".
 */
public class ItemInfoRequest extends WebServiceRequest<ScannedItem> {
	private String sessionId;
	private String barcode;

	public ItemInfoRequest(String sessionId, String barcode) {
		this.sessionId = sessionId;
		this.barcode = barcode;
	}

	@Override
	protected String getEndpoint() {
		return "GetItemInfo";
	}

	@Override
	public ScannedItem go(String url) throws MDCErrorException {
		// Built on each call from the fields, with null values sent as empty strings.
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sessionId", sessionId != null ? sessionId : "");
		parameters.put("barcode", barcode != null ? barcode : "");

		ServerResponse response = request(url, parameters, null);
		// A refused lookup always throws; only the error code decides which MDC error is used.
		if (!response.hasResult()) {
			// MDCSelfscan.getOfflineItemInformation branches on the item-not-found code.
			if (response.getErrorCode() == ErrorCode.ItemNotFound) {
				throw new MDCErrorException(response.getText(), MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR);
			}
			// Every other code, Unknown included, maps to the general web service error.
			throw new MDCErrorException(response.getText(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		try {
			// A successful reply without an ItemInfo object is still reported as a web service
			// error, with the JSON message.
			return new ScannedItem(response.getReponse().getJSONObject("ItemInfo"), sessionId);
		} catch (JSONException e) {
			throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
	}
}
