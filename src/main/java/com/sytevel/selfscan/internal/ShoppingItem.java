/*
 * Models one line of a shopping basket, with money amounts held as ints. It is built from four
 * sources: a database cursor row, a server JSON object, an offline barcode lookup, or an already
 * scanned item. The no-argument constructor sets every field to an empty or zero default with
 * visibility on, and every other constructor calls it first, so any field a source does not supply
 * keeps that default. The offline-lookup and scanned-item constructors mint a fresh GUID, while
 * JSON objects and cursor rows carry an existing one. Setters let the cursor reader fill fields
 * one by one.
 */
package com.sytevel.selfscan.internal;

import android.database.Cursor;

import com.sytevel.selfscan.models.MDCBarcodeType;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingItem implements MDCShoppingItem {
	private String guid;
	private String linkedGuid;
	private int quantity;
	private String barcode;
	private String itemDescription;
	private boolean allowMultiply;
	private int unitPrice;
	private int price;
	private int discount;
	private int deposit;
	private int points;
	private ArrayList<MDCMediaInformation> additionalInformation;
	private boolean visible;

	/**
	 * Rewinds the cursor to before the first row so every row is read wherever the caller left it,
	 * then maps each row to an item by column name. The AllowMultiply and IsVisible columns count
	 * as true only when they equal 1. Media information is not stored in the row, so each item
	 * gets an empty list.
	 */
	public static ArrayList<MDCShoppingItem> itemsFromCursor(Cursor cursor) {
		ArrayList<MDCShoppingItem> list = new ArrayList<MDCShoppingItem>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			ShoppingItem newItem = new ShoppingItem();
			newItem.setGUID(cursor.getString(cursor.getColumnIndex("GUID")));
			newItem.setLinkedGUID(cursor.getString(cursor.getColumnIndex("LinkedGUID")));
			newItem.setQuantity(cursor.getInt(cursor.getColumnIndex("Quantity")));
			newItem.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
			newItem.setItemDescription(cursor.getString(cursor.getColumnIndex("Description")));
			newItem.setAllowMultiply(cursor.getInt(cursor.getColumnIndex("AllowMultiply")) == 1);
			newItem.setIsVisible(cursor.getInt(cursor.getColumnIndex("IsVisible")) == 1);
			newItem.setUnitPrice(cursor.getInt(cursor.getColumnIndex("UnitPrice")));
			newItem.setDiscount(cursor.getInt(cursor.getColumnIndex("Discount")));
			newItem.setDeposit(cursor.getInt(cursor.getColumnIndex("Deposit")));
			newItem.setPrice(cursor.getInt(cursor.getColumnIndex("Price")));
			newItem.setPoints(cursor.getInt(cursor.getColumnIndex("Points")));
			newItem.setAdditionalInformation(new ArrayList<MDCMediaInformation>());
			list.add(newItem);
		}
		return list;
	}

	public ShoppingItem() {
		this.guid = "";
		this.linkedGuid = "";
		this.quantity = 0;
		this.barcode = "";
		this.itemDescription = "";
		this.allowMultiply = false;
		this.visible = true;
		this.unitPrice = 0;
		this.price = 0;
		this.discount = 0;
		this.deposit = 0;
		this.points = 0;

		this.additionalInformation = new ArrayList<MDCMediaInformation>();
	}

	/**
	 * Reads a server item; any required key that is missing or of the wrong type throws
	 * JSONException and aborts the whole item. IsVisible and Deposit are optional and keep their
	 * defaults of true and 0. The JSON key PiecePrice feeds unitPrice.
	 */
	public ShoppingItem(JSONObject item, String sessionId) throws JSONException {
		this();
		this.guid = item.getString("Guid");
		// A JSON null LinkGuid is stored as an empty string, the same value an unlinked item has
		// by default. A LinkGuid key that is absent makes get throw.
		if (item.get("LinkGuid").equals(JSONObject.NULL))
			this.linkedGuid = "";
		else {
			this.linkedGuid = item.getString("LinkGuid");
		}
		this.quantity = item.getInt("Quantity");
		this.barcode = item.getString("Barcode");
		this.itemDescription = item.getString("Description");
		this.allowMultiply = item.getBoolean("AllowMultiply");

		if (item.has("IsVisible")) {
			this.visible = item.getBoolean("IsVisible");
		}
		this.unitPrice = item.getInt("PiecePrice");
		this.price = item.getInt("Price");
		this.discount = item.getInt("Discount");
		if (item.has("Deposit")) {
			this.deposit = item.getInt("Deposit");
		}
		this.points = item.getInt("Points");

		// Media entries take the session id, which MediaItem uses to resolve item messages.
		for (int i = 0; i < item.getJSONArray("AdditionalInformation").length(); i++) {
			JSONObject entry = item.getJSONArray("AdditionalInformation").getJSONObject(i);
			this.additionalInformation.add(new MediaItem(entry, sessionId));
		}
	}

	/**
	 * Builds a new line from a barcode alone, using the offline lookup for details. When the
	 * lookup returns null, only the new GUID, barcode and quantity are set, and description,
	 * prices and media keep their empty or zero defaults. Points are never taken from the lookup
	 * and stay 0.
	 */
	public ShoppingItem(String barcode, int quantity, OfflineItemLookup lookup) throws MDCErrorException {
		this();

		this.guid = GuidGenerator.getGUID();
		this.barcode = barcode;
		this.quantity = quantity;
		ScannedItem scannedItem = lookup.getOfflineItemInfo(barcode);
		if (scannedItem != null) {
			this.itemDescription = scannedItem.getItemDescription();
			// Only barcodes of the default type allow the quantity to be multiplied; any other
			// barcode type leaves allowMultiply false.
			this.allowMultiply = (scannedItem.getBarcodeType() == MDCBarcodeType.MDCBarcodeTypeDefault);
			this.visible = scannedItem.isVisible();
			this.unitPrice = scannedItem.getUnitPrice();
			this.discount = scannedItem.getDiscount();
			this.deposit = scannedItem.getDeposit();
			this.price = scannedItem.getPrice();
			// The list returned by the lookup result replaces the empty default list as it is; no
			// copy is made here.
			this.additionalInformation = scannedItem.getAdditionalInformation();
		}
	}

	/**
	 * Builds an item from an already resolved scan with a new local GUID; sessionId is not read.
	 */
	public ShoppingItem(ScannedItem scannedItem, int quantity, String sessionId) {
		this();
		this.guid = GuidGenerator.getGUID();
		this.barcode = scannedItem.getBarcode();
		this.quantity = quantity;
		this.itemDescription = scannedItem.getItemDescription();
		// Unlike the offline-lookup constructor, allowMultiply is taken from the scanned item
		// itself rather than derived from its barcode type. As there, points stay 0 and linkedGuid
		// stays empty.
		this.allowMultiply = scannedItem.allowMultiply();
		this.visible = scannedItem.isVisible();
		this.unitPrice = scannedItem.getUnitPrice();
		this.discount = scannedItem.getDiscount();
		this.deposit = scannedItem.getDeposit();
		this.price = scannedItem.getPrice();
		this.additionalInformation = scannedItem.getAdditionalInformation();
	}

	public ArrayList<MDCMediaInformation> getAdditionalInformation() {
		return this.additionalInformation;
	}

	public String getBarcode() {
		return this.barcode;
	}

	public String getDescription() {
		// The text comes from ObjectDescriber, not from itemDescription; getItemDescription
		// returns the product text.
		return ObjectDescriber.getDescriptionForObject(this);
	}

	public boolean allowMultiply() {
		return this.allowMultiply;
	}

	public int getDiscount() {
		return this.discount;
	}

	public String getGUID() {
		return this.guid;
	}

	public String getItemDescription() {
		return this.itemDescription;
	}

	public String getLinkedGUID() {
		return this.linkedGuid;
	}

	public int getPoints() {
		return this.points;
	}

	public int getPrice() {
		return this.price;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public int getUnitPrice() {
		return this.unitPrice;
	}

	public void setAdditionalInformation(ArrayList<MDCMediaInformation> information) {
		// Stores the caller's list reference itself, so later changes to that list show up in this
		// item.
		this.additionalInformation = information;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setGUID(String guid) {
		this.guid = guid;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setAllowMultiply(boolean allowMultiply) {
		this.allowMultiply = allowMultiply;
	}

	public void setLinkedGUID(String linkedGuid) {
		this.linkedGuid = linkedGuid;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setIsVisible(boolean visible) {
		this.visible = visible;
	}

	public int getDeposit() {
		return this.deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}
}
