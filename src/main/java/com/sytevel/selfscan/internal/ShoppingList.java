/*
 * Holds a shopping list's numeric id and name. It is built either from a database cursor row or
 * from a server JSON object, and the cursor reader fills it through the setters.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCShoppingListInformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingList implements MDCShoppingListInformation {
	private int listId;
	private String name;

	/**
	 * Rewinds to before the first row so all rows are read, then copies the ListId and Name
	 * columns into a new list object per row.
	 */
	public static ArrayList<MDCShoppingListInformation> itemsFromCursor(Cursor cursor) {
		ArrayList<MDCShoppingListInformation> list = new ArrayList<MDCShoppingListInformation>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			ShoppingList shoppingList = new ShoppingList();
			shoppingList.setListId(cursor.getInt(cursor.getColumnIndex("ListId")));
			shoppingList.setName(cursor.getString(cursor.getColumnIndex("Name")));
			list.add(shoppingList);
		}
		return list;
	}

	public ShoppingList() {
		this.listId = 0;
		this.name = "";
	}

	/**
	 * The server names the field ShoppingListName while the cursor column is Name; a key that is
	 * absent throws JSONException.
	 */
	public ShoppingList(JSONObject object) throws JSONException {
		this.listId = object.getInt("ListId");
		this.name = object.getString("ShoppingListName");
	}

	public int getListId() {
		return this.listId;
	}

	public String getName() {
		return this.name;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject toJSONObject() {
		return new JSONObject();
	}
}
