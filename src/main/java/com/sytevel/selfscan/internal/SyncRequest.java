/*
 * Serializes every local shopping line into one JSON ticket and posts it for the session,
 * returning the server's Result flag instead of throwing when it is false.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCShoppingItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {url}/Sync?sessionId=.. with the body {"SessionId":..,"Items":[line..]}, carrying every
 * local line so the server can replace the session's ticket. Returns the server's Result.
 */
public class SyncRequest extends WebServiceRequest<Boolean> {
	private String sessionId;
	/**
	 * Kept by reference and read only when go runs, so the lines sent are those in the list at
	 * that moment.
	 */
	private ArrayList<MDCShoppingItem> items;

	public SyncRequest(String sessionId, ArrayList<MDCShoppingItem> items) {
		this.sessionId = sessionId;
		this.items = items;
	}

	@Override
	protected String getEndpoint() {
		return "Sync";
	}

	@Override
	public Boolean go(String url) throws MDCErrorException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sessionId", sessionId != null ? sessionId : "");

		String body;
		try {
			JSONArray lines = new JSONArray();
			// An empty list sends "Items":[]; a null list throws NullPointerException.
			for (MDCShoppingItem item : items) {
				JSONObject line = new JSONObject();
				line.put("Guid", item.getGUID());
				// JSONObject.NULL keeps the LinkGuid key with a JSON null; a plain Java null would
				// leave the key out.
				line.put("LinkGuid", item.getLinkedGUID() != null ? item.getLinkedGUID() : JSONObject.NULL);
				line.put("Barcode", item.getBarcode());
				line.put("Quantity", item.getQuantity());
				line.put("Description", item.getItemDescription());
				line.put("AllowMultiply", item.allowMultiply());
				line.put("IsVisible", item.isVisible());
				line.put("PiecePrice", item.getUnitPrice());
				line.put("Price", item.getPrice());
				line.put("Discount", item.getDiscount());
				line.put("Deposit", item.getDeposit());
				line.put("Points", item.getPoints());
				lines.put(line);
			}
			JSONObject ticket = new JSONObject();
			// A null session id drops this key from the body, while the query parameter above is
			// sent as an empty string.
			ticket.put("SessionId", sessionId);
			ticket.put("Items", lines);
			body = ticket.toString();
		} catch (JSONException e) {
			// Any JSON error while building the body stops the request before anything is sent.
			throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}

		// Only Result is read; the reply's other content is ignored.
		return request(url, parameters, body).hasResult();
	}
}
