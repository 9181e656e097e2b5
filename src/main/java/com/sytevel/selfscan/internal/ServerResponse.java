/*
 * Wraps a parsed JSON server reply and reads typed views out of it: parameter maps, numbered item
 * messages, media entries, a text and an error code. Each reader starts from a fresh collection or
 * a default value and swallows JSONException. A missing or malformed key therefore yields whatever
 * was gathered before the failure, not an exception. The raw JSON comes from the inherited
 * getReponse, which returns what the constructor stored.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.models.MDCMediaInformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse extends ResponseHolder<JSONObject> {
	public ServerResponse(JSONObject response, ResultState resultState, boolean result) {
		super(response, resultState, result);
	}

	/**
	 * Both name and value are upper-cased, so lookups must use upper-case keys. A repeated name
	 * keeps the value of its last entry; for example, Name "Mode" with Value "on" becomes MODE ->
	 * ON.
	 */
	public HashMap<String, String> getParameterInformation() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		try {
			JSONArray jsonParameters = getReponse().getJSONArray("ParameterInformation");
			for (int i = 0; i < jsonParameters.length(); i++) {
				JSONObject parameter = jsonParameters.getJSONObject(i);
				parameters.put(parameter.getString("Name").toUpperCase(), parameter.getString("Value").toUpperCase());
			}
		} catch (JSONException e) {
			// Do Nothing
		}
		return parameters;
	}

	/**
	 * Keeps only entries whose name starts with ITEMMESSAGE in any case, keyed by the number after
	 * that prefix. For example, "ItemMessage7" with value "Hello" becomes 7 -> "Hello". Values
	 * keep their original case, unlike getParameterInformation.
	 */
	public HashMap<Integer, String> getItemMessages() {
		HashMap<Integer, String> itemMessages = new HashMap<Integer, String>();
		try {
			JSONArray jsonParameters = getReponse().getJSONArray("ParameterInformation");
			for (int i = 0; i < jsonParameters.length(); i++) {
				JSONObject parameter = jsonParameters.getJSONObject(i);
				String name = parameter.getString("Name");
				if ((name != null) && (name.toUpperCase().startsWith("ITEMMESSAGE"))) {
					String value = parameter.getString("Value");
					itemMessages.put(Integer.parseInt(name.substring("ITEMMESSAGE".length())), value);
				}
			}
		} catch (JSONException e) {
			// Do Nothing
		}
		return itemMessages;
	}

	/**
	 * Each EventInformation entry becomes a MediaItem tied to the given session id; an absent
	 * array gives an empty list.
	 */
	public ArrayList<MDCMediaInformation> getEventInformation(String sessionId) {
		ArrayList<MDCMediaInformation> information = new ArrayList<MDCMediaInformation>();
		try {
			JSONArray events = getReponse().getJSONArray("EventInformation");
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				information.add(new MediaItem(event, sessionId));
			}
		} catch (JSONException e) {
			// Do Nothing
		}
		return information;
	}

	/**
	 * Falls back to the literal "JSON error" when the reply has no readable Text field.
	 */
	public String getText() {
		String text = "JSON error";
		try {
			text = getReponse().getString("Text");
		} catch (JSONException e) {
			// Do Nothing
		}
		return text;
	}

	/**
	 * Falls back to ErrorCode.Unknown when the ErrorCode field is missing or not an integer;
	 * otherwise the number is mapped through ErrorCode.fromValue.
	 */
	public ErrorCode getErrorCode() {
		ErrorCode code = ErrorCode.Unknown;
		try {
			code = ErrorCode.fromValue(getReponse().getInt("ErrorCode"));
		} catch (JSONException e) {
			// Do Nothing
		}
		return code;
	}
}
