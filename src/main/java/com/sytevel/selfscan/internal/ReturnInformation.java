/*
 * Gathers the possible outputs of one operation into a single mutable object: trip data, a scanned
 * item, a shopping item, several lists, totals, a count, a rescan flag and an error. No field has
 * an initializer, so each one stays null, zero or false until its setter is called. A caller
 * should therefore treat an unset value as "not supplied" rather than as empty. The exception
 * constructor gives an error result in which only getException returns something.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCReturnInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;
import com.sytevel.selfscan.models.MDCShoppingTripInformation;
import com.sytevel.selfscan.models.MDCTotalsInformation;

import java.util.ArrayList;

public class ReturnInformation implements MDCReturnInformation {
	private MDCShoppingTripInformation shoppingTripInfo;
    /**
     * These two fields hold the concrete internal classes, while the other fields hold interface
     * types.
     */
    private ScannedItem item;
    private ShoppingItem shoppingItem;
    private ArrayList<MDCMediaInformation> eventInfo;
    private ArrayList<MDCMediaInformation> coupons;
    private ArrayList<MDCShoppingItem> shoppingItems;
    private ArrayList<MDCShoppingListItemInformation> shoppingListItems;
    private MDCTotalsInformation totalsInformation;
    private int itemCount;
    private boolean rescanNeeded;
    private MDCException exception;
    
	/**
	 * Leaves every list null, so callers must check for null before iterating.
	 */
	public ReturnInformation() {
		
	}
	
	/**
	 * Goes through the setter so that this form and setException store the error in the same way.
	 */
	public ReturnInformation(MDCException exception) {
		setException(exception);
	}
	
	public MDCShoppingTripInformation getShoppingTripInfo() {
		return shoppingTripInfo;
	}

	public void setShoppingTripInfo(MDCShoppingTripInformation shoppingTripInfo) {
		this.shoppingTripInfo = shoppingTripInfo;
	}

	public ScannedItem getItem() {
		return item;
	}

	public void setItem(ScannedItem item) {
		this.item = item;
	}

	public ShoppingItem getShoppingItem() {
		return shoppingItem;
	}

	public void setShoppingItem(ShoppingItem shoppingItem) {
		this.shoppingItem = shoppingItem;
	}

	/**
	 * Like the other list getters, it returns the stored reference itself, so a caller's changes
	 * to the list show up in this object.
	 */
	public ArrayList<MDCMediaInformation> getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(ArrayList<MDCMediaInformation> eventInfo) {
		this.eventInfo = eventInfo;
	}

	public ArrayList<MDCMediaInformation> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<MDCMediaInformation> coupons) {
		this.coupons = coupons;
	}

	public ArrayList<MDCShoppingItem> getShoppingItems() {
		return shoppingItems;
	}

	public void setShoppingItems(ArrayList<MDCShoppingItem> shoppingItems) {
		this.shoppingItems = shoppingItems;
	}

	public ArrayList<MDCShoppingListItemInformation> getShoppingListItems() {
		return shoppingListItems;
	}

	public void setShoppingListItems(
			ArrayList<MDCShoppingListItemInformation> shoppingListItems) {
		this.shoppingListItems = shoppingListItems;
	}

	public MDCTotalsInformation getTotalsInformation() {
		return totalsInformation;
	}

	public void setTotalsInformation(MDCTotalsInformation totalsInformation) {
		this.totalsInformation = totalsInformation;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * Stays false unless setRescanNeeded(true) is called.
	 */
	public boolean isRescanNeeded() {
		return rescanNeeded;
	}

	public void setRescanNeeded(boolean rescanNeeded) {
		this.rescanNeeded = rescanNeeded;
	}

	public MDCException getException() {
		return exception;
	}

	public void setException(MDCException exception) {
		this.exception = exception;
	}

}
