/*
 * Tracks one shopping-list entry: its requested quantity, how many have been scanned, and whether
 * the user marked it done by hand. Instances come from cursor rows, which carry all six fields, or
 * from server JSON, which supplies only id, barcode, name and requested count. isFulfilled
 * combines the two counts with the manual flag.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCShoppingListItemInformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListItem implements MDCShoppingListItemInformation {
	private int itemId;
	private String barcode;
	private String itemDescription;
	private int requestedQuantity;
	private int scannedQuantity;
	private boolean manuallyFulfilled;

	/**
	 * Rewinds to before the first row so every row is mapped. The isManuallyFullfilled column
	 * counts as true only when it holds 1.
	 */
	public static ArrayList<MDCShoppingListItemInformation> itemsFromCursor(Cursor cursor) {
		ArrayList<MDCShoppingListItemInformation> list = new ArrayList<MDCShoppingListItemInformation>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			ShoppingListItem item = new ShoppingListItem();
			item.setItemId(cursor.getInt(cursor.getColumnIndex("ItemId")));
			item.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
			item.setItemDescription(cursor.getString(cursor.getColumnIndex("ItemDescription")));
			item.setRequestedQuantity(cursor.getInt(cursor.getColumnIndex("RequestedQuantity")));
			item.setScannedQuantity(cursor.getInt(cursor.getColumnIndex("ScannedQuantity")));
			item.setManuallyFulfilled(cursor.getInt(cursor.getColumnIndex("isManuallyFullfilled")) == 1);
			list.add(item);
		}
		return list;
	}

	public ShoppingListItem() {
		this.itemId = 0;
		this.barcode = "";
		this.itemDescription = "";
		this.requestedQuantity = 0;
		this.scannedQuantity = 0;
		this.manuallyFulfilled = false;
	}

	/**
	 * This constructor does not call the no-argument one, so scannedQuantity and manuallyFulfilled
	 * stay at the Java defaults 0 and false. The JSON keys ItemBarcode, ItemName and NumberOfItems
	 * map to barcode, description and requested quantity.
	 */
	public ShoppingListItem(JSONObject object) throws JSONException {
		this.itemId = object.getInt("ItemId");
		this.barcode = object.getString("ItemBarcode");
		this.itemDescription = object.getString("ItemName");
		this.requestedQuantity = object.getInt("NumberOfItems");
	}

	public String getBarcode() {
		return this.barcode;
	}

	public String getItemDescription() {
		return this.itemDescription;
	}

	public int getItemId() {
		return this.itemId;
	}

	public int getRequestedQuantity() {
		return this.requestedQuantity;
	}

	public int getScannedQuantity() {
		return this.scannedQuantity;
	}

	public boolean isManuallyFulfilled() {
		return this.manuallyFulfilled;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setItemId(int id) {
		this.itemId = id;
	}

	public void setManuallyFulfilled(boolean manuallyFulfilled) {
		this.manuallyFulfilled = manuallyFulfilled;
	}

	public void setRequestedQuantity(int quantity) {
		this.requestedQuantity = quantity;
	}

	public void setScannedQuantity(int quantity) {
		this.scannedQuantity = quantity;
	}

	/**
	 * An item is done when marked by hand or when the scanned count reaches the requested one.
	 * Requested 3 with 3 scanned is true; with 2 scanned it is false unless the flag is set. A
	 * requested count of 0 is true whenever scanned is 0 or more.
	 */
	public boolean isFulfilled() {
		return ((this.manuallyFulfilled) || (this.requestedQuantity <= this.scannedQuantity));
	}
}
