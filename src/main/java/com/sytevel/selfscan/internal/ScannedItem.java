/*
 * Represents one scanned product, built either from field defaults or from a JSON object together
 * with a session id. The JSON constructor reads the prices and flags, then reads the
 * AdditionalInformation array twice. The first pass joins every entry's text into the promotion
 * string, and the second turns only the object entries into MediaItem records. It also wraps each
 * LinkedItems entry in a LinkedItem. getMaxMultiPackCount prefers the linked items' counts over
 * the stored count.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.models.MDCBarcodeType;
import com.sytevel.selfscan.models.MDCItemInformation;
import com.sytevel.selfscan.models.MDCLinkedItemInformation;
import com.sytevel.selfscan.models.MDCMediaInformation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannedItem implements MDCItemInformation{
	/**
	 * These defaults hold for the no-argument constructor, and they also hold for the optional
	 * JSON keys that are absent.
	 */
	private String barcode = "";
	private String itemDescription = "";
	private int unitPrice = 0;
	private int price = 0;
	private int discount = 0;
	private int deposit = 0;
	private ArrayList<MDCLinkedItemInformation> linkedItems = new ArrayList<MDCLinkedItemInformation>();
	private String promotion = "";
	private boolean allowMultiply = false;
	private boolean isAllowed = false;
	/**
	 * Starts as true so that a JSON object without IsVisible still yields a visible item.
	 */
	private boolean isVisible = true;
    private boolean isUnique = false;
    /**
     * Read by getMaxMultiPackCount only when the linked-item list is empty.
     */
    private int maxMultiPackCount = 0;
    /**
     * The JSON constructor never sets this, so it keeps the default unless setBarcodeType is
     * called.
     */
    private MDCBarcodeType barcodeType =	MDCBarcodeType.MDCBarcodeTypeDefault;
    private ArrayList<MDCMediaInformation> additionalInformation = new ArrayList<MDCMediaInformation>();
    /**
     * Set only through its setter; the JSON constructor leaves it false.
     */
    private boolean isMarkdownLiquidationBarcode = false;
	
	public ScannedItem() {
		
	}
	
	/**
	 * Calling this() first ensures the lists and defaults exist before the parsing below appends
	 * to them.
	 */
	public ScannedItem(JSONObject json, String sessionId) throws JSONException {
		this();
		
		barcode = json.getString("Barcode");
		itemDescription = json.getString("Description");
		unitPrice = json.getInt("PiecePrice");
		price = json.getInt("Price");
		discount = json.getInt("Discount");
		// Deposit is optional and stays 0 when absent.
		if (json.has("Deposit"))
			deposit = json.getInt("Deposit");
		isAllowed= json.getBoolean("IsAllowed");
		// IsVisible is optional and keeps its default of true when absent.
		if (json.has("IsVisible"))
			isVisible = json.getBoolean("IsVisible");
		
		this.allowMultiply =  json.getBoolean("AllowMultiply");
        this.maxMultiPackCount = json.getInt("MultiPackCount");
		// Joins the AdditionalInformation texts with newlines, so ["A","B"] gives "A\nB"; an entry
		// that is an object gives its "Text". Only object entries become media below.
		String separator = "";
        // promotion starts as "", so an empty array leaves it as "", and a single entry produces
        // no newline.
        for (int i = 0; i < json.getJSONArray("AdditionalInformation").length(); i++) {
            JSONObject entry = json.getJSONArray("AdditionalInformation").optJSONObject(i);
            promotion += separator + (entry != null ? entry.getString("Text") : json.getJSONArray("AdditionalInformation").getString(i));
            separator = "\n";
        }
         
         // Each LinkedItems entry must be an object; getJSONObject throws JSONException for any
         // other kind of entry.
         for (int i = 0; i < json.getJSONArray("LinkedItems").length(); i++) {
             this.linkedItems.add(new LinkedItem(json.getJSONArray("LinkedItems").getJSONObject(i)));
         }
        
        // Entries that are plain strings were already used for the promotion text and are skipped
        // here. Each object entry becomes a MediaItem, with sessionId used to resolve item-message
        // keys.
        for (int i = 0; i < json.getJSONArray("AdditionalInformation").length(); i++) {
        	JSONObject additionalJSON = json.getJSONArray("AdditionalInformation").optJSONObject(i);
        	if (additionalJSON == null) continue;
        	MDCMediaInformation info = new MediaItem(additionalJSON,sessionId);
        	this.additionalInformation.add(info);
        }
	}

	public boolean allowMultiply() {
		return allowMultiply;
	}

	public String getBarcode() {
		return barcode;
	}

	public MDCBarcodeType getBarcodeType() {
		return barcodeType;
	}

	public String getDescription() {
		return ObjectDescriber.getDescriptionForObject(this);
	}

	public int getDiscount() {
		return discount;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public ArrayList<MDCLinkedItemInformation> getLinkedItems() {
		return linkedItems;
	}

    /**
     * Returns the largest count among the linked items, so counts 2, 6 and 4 give 6, and the
     * stored field is then ignored. With no linked items it returns the stored field. If every
     * linked count is 0 or below, the result is 0 even when the field is larger.
     */
    public int getMaxMultiPackCount() {
        int result = 0;
        if(linkedItems.size() > 0) {
	        for (MDCLinkedItemInformation itemInfo:linkedItems) {
	        	if (itemInfo.getMultiPackCount() > result)
	        		result = itemInfo.getMultiPackCount();
	        }
        } else {
        	result = maxMultiPackCount;
        }
        return result;
    }
	
	public int getPrice() {
		return price;
	}

	public String getPromotion() {
		return promotion;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public boolean isAllowed() {
		return isAllowed;
	}

	public void setAllowMultiply(boolean allowMultiply) {
		this.allowMultiply = allowMultiply;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBarcodeType(MDCBarcodeType barcodeType) {
		this.barcodeType = barcodeType;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setIsAllowed(boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	/**
	 * getMaxMultiPackCount calls size() on this list, so it must not be set to null.
	 */
	public void setLinkedItems(ArrayList<MDCLinkedItemInformation> linkedItems) {
		this.linkedItems = linkedItems;
	}

	public void setMaxMultiPackCount(int maxMultiPackCount) {
		this.maxMultiPackCount = maxMultiPackCount;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public ArrayList<MDCMediaInformation> getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(
			ArrayList<MDCMediaInformation> additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public boolean isUnique() {
		return isUnique;
	}

	public void setIsUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	public int getDeposit() {
		return deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}

	public boolean isMarkdownLiquidationBarcode() {
		return isMarkdownLiquidationBarcode;
	}

	public void setIsMarkdownLiquidationBarcode(boolean isMarkdownLiquidationBarcode) {
		this.isMarkdownLiquidationBarcode = isMarkdownLiquidationBarcode;
	}

}
