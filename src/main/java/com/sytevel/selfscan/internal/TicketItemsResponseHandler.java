package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.ArrayList;
import java.util.Dictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseHandler implementation used for handling the result from a query of items in the ShoppingTrip
 * A list of items will be retuned in the response, these are converted into ShoppingItems 
 * and stored togheter with the sessionId
 * This response implementation returns no real result
 * 
 */
public class TicketItemsResponseHandler extends ResponseHandler<Boolean>{
	/**
	 * Replaces the stored items for the session with the ticket's items; the Boolean result only
	 * signals success.
	 */
	@Override
	public Boolean handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException {
		if (response.getResultState() != ResultState.SUCCEEDED){
			throw new MDCErrorException("Failed to connect to service.", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
		if (response.hasResult()) {
			String sessionId = params.get(ResponseHandler.SESSION_ID_KEY);
			ArrayList<ShoppingItem> list = new ArrayList<ShoppingItem>();
			try {
				JSONObject ticketJSON = response.getReponse().getJSONObject("Ticket");
				JSONArray itemsJSON = ticketJSON.getJSONArray("Items");
				for (int i = 0; i < itemsJSON.length(); i++) {
					// A single malformed item aborts the whole list, so the store is never partly
					// updated.
					list.add(new ShoppingItem(itemsJSON.getJSONObject(i), sessionId));
				}
			} catch (JSONException e) {
				throw new MDCErrorException("Error parsing JSON response", MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);	
			}
			// The store is written only after every item parsed.
			ShoppingItemStore.setShoppingItems(list, sessionId);
		} else {
			ErrorCode errorCode = response.getErrorCode();
			
			  switch (errorCode) {
				// A duplicate unique item gets its own code and fixed text, ignoring the server's
				// message.
				case UniqueItemAlreadyScanned:
					throw new MDCErrorException("Unique item already added", MDCErrorCode.SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR);
				default:
					try {
						throw new MDCErrorException(response.getReponse().getString("Text"), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
					} catch (JSONException e) {
						throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);				
					}
			  }
		}
		return true;
	}

}
