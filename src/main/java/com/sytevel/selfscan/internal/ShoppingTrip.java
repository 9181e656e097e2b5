/*
 * Describes one self-scan session: its ids and URLs, store and language, status flags, the
 * shopping lists on offer, and a map of session parameters. A trip is built either from the
 * server's session-start JSON, which also yields the local offline database file name, or from a
 * stored cursor row. For cursor rows, the parameters are fetched separately through
 * SessionParameters, keyed by session id. The no-argument constructor gives empty strings, false
 * flags, an empty list and map, and -1 for the active list, and the JSON constructor starts from
 * those. Plain setters fill cursor rows, and two builder-style setters return the trip for
 * chaining.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCShoppingListInformation;
import com.sytevel.selfscan.models.MDCShoppingTripInformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingTrip implements MDCShoppingTripInformation {
	private String sessionId;
	private String serviceUrl;
	private String databaseUrl;
	private String databasePath;
	private String storeLocation;
	private String language;
	private boolean synchronised;
	private boolean finished;
	private boolean couponsAvailable;
	private boolean shoppingListsAvailable;
	private ArrayList<MDCShoppingListInformation> shoppingLists;
	/**
	 * Starts at -1 in the no-argument constructor and changes only through setActiveShoppingList;
	 * the JSON constructor leaves it at -1.
	 */
	private int activeShoppingList;
	private HashMap<String, String> parameters;

	public ShoppingTrip() {
		this.sessionId = "";
		this.serviceUrl = "";
		this.databaseUrl = "";
		this.databasePath = "";
		this.storeLocation = "";
		this.language = "";
		this.synchronised = false;
		this.finished = false;
		this.couponsAvailable = false;
		this.shoppingListsAvailable = false;
		this.shoppingLists = new ArrayList<MDCShoppingListInformation>();
		this.activeShoppingList = -1;
		this.parameters = new HashMap<String, String>();
	}

	/**
	 * Requires a Session object and a MyModuleInfo object in the reply; a key missing from either
	 * throws JSONException. Service URL, language and the two status flags come from the caller,
	 * not from the reply.
	 */
	public ShoppingTrip(JSONObject reponse, String serviceUrl, String language, boolean synchronised,
			boolean finished) throws JSONException {
		this();
		JSONObject session = reponse.getJSONObject("Session");
		JSONObject info = reponse.getJSONObject("MyModuleInfo");

		this.databaseUrl = session.getString("DatabaseUrl");
		this.sessionId = session.getString("SessionId");
		this.storeLocation = session.getString("StoreLocation");

		this.serviceUrl = serviceUrl;
		this.language = language;
		this.finished = finished;
		this.synchronised = synchronised;

		this.couponsAvailable = info.getBoolean("CouponsAvailable");
		this.shoppingListsAvailable = info.getBoolean("ShoppingListsAvailable");

		// Lists are read only when the module reports them available; otherwise shoppingLists
		// stays the empty list from the no-argument constructor. When they are flagged available,
		// a ShoppingListNames array that is absent throws.
		if (this.shoppingListsAvailable) {
			for (int i = 0; i < info.getJSONArray("ShoppingListNames").length(); i++) {
				this.shoppingLists.add(new ShoppingList(info.getJSONArray("ShoppingListNames").getJSONObject(i)));
			}
		}
		// Parameters keep their original case, unlike ServerResponse.getParameterInformation.
		// ITEMMESSAGE entries are skipped, since ServerResponse.getItemMessages reads those. A
		// JSONException here is swallowed, so entries read before the failure are kept and the
		// trip is still built.
		HashMap<String, String> newParameters = new HashMap<String, String>();
		try {
			JSONArray jsonParameters = reponse.getJSONArray("ParameterInformation");
			for (int i = 0; i < jsonParameters.length(); i++) {
				JSONObject p = jsonParameters.getJSONObject(i);
				String name = p.getString("Name");
				if ((name != null) && (!name.toUpperCase().startsWith("ITEMMESSAGE"))) {
					newParameters.put(name, p.getString("Value"));
				}
			}
		} catch (JSONException e) {
			// Do Nothing
		}
		this.parameters = newParameters;
		// The offline database file is named from the session id: SessionId "abc" gives
		// OfflineData-abc.db3.
		this.databasePath = ("OfflineData-" + session.getString("SessionId") + ".db3");
	}

	/**
	 * Rewinds to before the first row and maps every row. The SoapUrl column fills serviceUrl, and
	 * the IsSynchronized, IsFinished, CouponsAvailable and ShoppingListsAvailable columns count as
	 * true only when equal to 1. Shopping lists are not stored in the row, so each trip keeps an
	 * empty list.
	 */
	public static ArrayList<MDCShoppingTripInformation> itemsFromCursor(Cursor cursor) {
		ArrayList<MDCShoppingTripInformation> list = new ArrayList<MDCShoppingTripInformation>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String sessionId;
			ShoppingTrip info = new ShoppingTrip();
			// The session id is kept in a local so the parameter lookup below uses the same value.
			info.setSessionId(sessionId = cursor.getString(cursor.getColumnIndex("SessionId")));
			info.setServiceUrl(cursor.getString(cursor.getColumnIndex("SoapUrl")));
			info.setDatabaseUrl(cursor.getString(cursor.getColumnIndex("DatabaseUrl")));
			info.setDatabasePath(cursor.getString(cursor.getColumnIndex("DatabasePath")));
			info.setStoreLocation(cursor.getString(cursor.getColumnIndex("StoreLocation")));
			info.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
			info.setSynchronized(cursor.getInt(cursor.getColumnIndex("IsSynchronized")) == 1);
			info.setFinished(cursor.getInt(cursor.getColumnIndex("IsFinished")) == 1);
			info.setCouponsAvailable(cursor.getInt(cursor.getColumnIndex("CouponsAvailable")) == 1);
			info.setShoppingListsAvailable(cursor.getInt(cursor.getColumnIndex("ShoppingListsAvailable")) == 1);
			info.setActiveShoppingList(cursor.getInt(cursor.getColumnIndex("ActiveShoppingList")));

			// A failed parameter lookup does not drop the row; the trip gets an empty map instead.
			try {
				info.setParameters(SessionParameters.getParameters(sessionId));
			} catch (MDCErrorException e) {
				info.setParameters(new HashMap<String, String>());
			}
			list.add(info);
		}
		return list;
	}

	public int getActiveShoppingList() {
		return this.activeShoppingList;
	}

	public boolean getCouponsAvailable() {
		return this.couponsAvailable;
	}

	public String getDatabasePath() {
		return this.databasePath;
	}

	public String getDatabaseUrl() {
		return this.databaseUrl;
	}

	public String getDescription() {
		return ObjectDescriber.getDescriptionForObject(this);
	}

	public String getLanguage() {
		return this.language;
	}

	public String getServiceUrl() {
		return this.serviceUrl;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public ArrayList<MDCShoppingListInformation> getShoppingLists() {
		return this.shoppingLists;
	}

	public String getStoreLocation() {
		return this.storeLocation;
	}

	/**
	 * The trip is identified by its session id; no separate identifier is stored.
	 */
	public String getTripIdentifier() {
		return this.sessionId;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public boolean isShoppingListsAvailable() {
		return this.shoppingListsAvailable;
	}

	public boolean isSynchronized() {
		return this.synchronised;
	}

	public void setActiveShoppingList(int activeShoppingList) {
		this.activeShoppingList = activeShoppingList;
	}

	public void setCouponsAvailable(boolean availabe) {
		this.couponsAvailable = availabe;
	}

	public void setDatabasePath(String path) {
		this.databasePath = path;
	}

	public void setDatabaseUrl(String url) {
		this.databaseUrl = url;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Returns this trip so the call can be chained, for example with setIsSynchronizedBuilder.
	 */
	public ShoppingTrip setIsFinishedBuilder(boolean finished) {
		this.finished = finished;
		return this;
	}

	public ShoppingTrip setIsSynchronizedBuilder(boolean synced) {
		this.synchronised = synced;
		return this;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setShoppingLists(ArrayList<MDCShoppingListInformation> list) {
		this.shoppingLists = list;
	}

	public void setShoppingListsAvailable(boolean available) {
		this.shoppingListsAvailable = available;
	}

	public void setStoreLocation(String location) {
		this.storeLocation = location;
	}

	public void setSynchronized(boolean synchronised) {
		this.synchronised = synchronised;
	}

	public HashMap<String, String> getParameters() {
		return this.parameters;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}
}
