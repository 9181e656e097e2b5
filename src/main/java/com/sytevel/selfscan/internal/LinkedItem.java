/*
 * Holds one linked barcode with its description and multi-pack count, either left at empty and
 * zero defaults or read from a JSON object. ScannedItem builds one per entry of its LinkedItems
 * array and scans their counts to find the largest.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.models.MDCLinkedItemInformation;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedItem implements MDCLinkedItemInformation {
	private String itemDescription;
	private String linkedBarcode;
	private int multiPackCount;
	
	public LinkedItem() {
		linkedBarcode = "";
		itemDescription = "";
		multiPackCount = 0;
	}
	
	/**
	 * All three keys are required: a missing key, or a MultiPackCount that cannot be read as an
	 * int, throws JSONException.
	 */
	public LinkedItem(JSONObject json) throws JSONException {
		linkedBarcode = json.getString("LinkedBarcode");
		itemDescription = json.getString("Description");
		multiPackCount = json.getInt("MultiPackCount");
	}
	
	public String getItemDescription() {
		return itemDescription;
	}

	public String getLinkedBarcode() {
		return linkedBarcode;
	}

	public int getMultiPackCount() {
		return multiPackCount;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public void setLinkedBarcode(String linkedBarcode) {
		this.linkedBarcode = linkedBarcode;
	}

	public void setMultiPackCount(int multiPackCount) {
		this.multiPackCount = multiPackCount;
	}

}
