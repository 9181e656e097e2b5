/*
 * Downloads the items of one shopping list, converts each JSON entry into a ShoppingListItem and,
 * once every entry has parsed, records the list in ShoppingListStore under the list id before
 * returning it.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GET {url}/GetShoppingListItems?sessionId=..&listId=..; the reply lists the items under
 * "ShoppingListItems". The items are also cached in ShoppingListStore, which callers read back.
 */
public class ShoppingListItemsRequest extends WebServiceRequest<ArrayList<MDCShoppingListItemInformation>> {
	private String sessionId;
	private int listId;

	public ShoppingListItemsRequest(String sessionId, int listId) {
		this.sessionId = sessionId;
		this.listId = listId;
	}

	@Override
	protected String getEndpoint() {
		return "GetShoppingListItems";
	}

	@Override
	public ArrayList<MDCShoppingListItemInformation> go(String url) throws MDCErrorException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sessionId", sessionId != null ? sessionId : "");
		// The id goes out as decimal text, for example 12 as "12".
		parameters.put("listId", String.valueOf(listId));

		ServerResponse response = request(url, parameters, null);
		// On a refusal the store is left untouched.
		if (!response.hasResult()) {
			throw new MDCErrorException(response.getText(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		ArrayList<MDCShoppingListItemInformation> items = new ArrayList<MDCShoppingListItemInformation>();
		// A missing array or bad entry throws before the store is written, so a partial list never
		// reaches it.
		try {
			JSONArray itemsJSON = response.getReponse().getJSONArray("ShoppingListItems");
			for (int i = 0; i < itemsJSON.length(); i++) {
				items.add(new ShoppingListItem(itemsJSON.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		// Runs only after the full parse; the same list is then returned to the caller.
		ShoppingListStore.setShoppingListItems(listId, items);
		return items;
	}
}
