/*
 * Holds a cart's shopping lists together with a name-to-value parameter map, and writes both into
 * one JSON object. Each shopping list serializes itself, and each map entry becomes a Name/Value
 * object. A failure while building the JSON yields null instead of an exception.
 */
package com.sytevel.selfscan.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCart {
	public static String TRUE_VALUE = "True";
	public static String FALSE_VALUE = "False";
	public static String PARAMETER_REQUEST_FOR_SUPPORT_UNSCANNED_ITEMS = "RequestForSupportUnscannedItems";
	/**
	 * Null until setShoppingList is called; toJSONObject treats null as an empty list.
	 */
	private ArrayList<ShoppingList> shoppingList;
	private HashMap<String,String> parameterInformation;
	
	public ShoppingCart(HashMap<String,String> parameters) {
		parameterInformation = parameters;
	}
	
	public ArrayList<ShoppingList> getShoppingList() {
		return shoppingList;
	}

	public void setShoppingList(ArrayList<ShoppingList> shoppingList) {
		this.shoppingList = shoppingList;
	}

	public HashMap<String,String> getParameterInformation() {
		return parameterInformation;
	}
	
	public void setParameterInformation(HashMap<String,String> parameterInformation) {
		this.parameterInformation = parameterInformation;
	}

	/**
	 * Example: a map holding only RequestForSupportUnscannedItems=True gives
	 * {"ShoppingList":[],"ParameterInformation":[{"Name":"RequestForSupportUnscannedItems","Value":"True"}]}.
	 */
	public JSONObject toJSONObject() {
		JSONObject result = null;

		try {
			result = new JSONObject();
			JSONArray shoppingList = new JSONArray();
			if (this.shoppingList != null) {
				for (ShoppingList list : this.shoppingList) {
					JSONObject shoppingJSON = list.toJSONObject();
					shoppingList.put(shoppingJSON);
				}
			}
			result.put("ShoppingList", shoppingList);
			JSONArray parameterInformation = new JSONArray();
			// The parameter map must not be null, since iterating it here would throw
			// NullPointerException, which the JSONException handler does not catch. The output
			// order follows HashMap iteration order, which is unspecified.
			Iterator<Map.Entry<String, String>> it = this.parameterInformation.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String, String> pairs = it.next();
		        JSONObject parameterJSON = new JSONObject();
		        parameterJSON.put("Name", pairs.getKey());
		        parameterJSON.put("Value", pairs.getValue());
		        parameterInformation.put(parameterJSON);
		    }
			result.put("ParameterInformation", parameterInformation);
		} catch (JSONException e) {
			// Any JSONException discards the partly built object, so callers must handle a null
			// return.
			result = null;
		}

		return result;
	}

}
