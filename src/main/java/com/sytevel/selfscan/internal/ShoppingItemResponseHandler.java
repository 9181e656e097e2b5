/*
 * Resolves a successful item response to the ShoppingItem already held in ShoppingItemStore,
 * looked up by the Guid inside ItemInfo and the session ID. Failures become MDCErrorException.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Dictionary;

import org.json.JSONException;

public class ShoppingItemResponseHandler extends ResponseHandler<ShoppingItem>{
	@Override
	public ShoppingItem handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException {
		if (response.getResultState() != ResultState.SUCCEEDED){
			throw new MDCErrorException("Failed to connect to service.", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
		if (response.hasResult()){
			try {
				// The item is looked up, not built from the response. The one-argument
				// handleResponse passes an empty table, so the session ID here would be null.
				return (ShoppingItem) ShoppingItemStore.getShoppingItemWithGUID(response.getReponse().getJSONObject("ItemInfo").getString("Guid"), params.get(ResponseHandler.SESSION_ID_KEY));
			} catch (JSONException e){
				throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);				
			}
		} else {
			// Error message from WebService
			try {
				// The catch only handles a missing "Text"; this exception passes through it.
				throw new MDCErrorException(response.getReponse().getString("Text"), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
			} catch (JSONException e) {
				throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);								
			}
		}
	}
}
