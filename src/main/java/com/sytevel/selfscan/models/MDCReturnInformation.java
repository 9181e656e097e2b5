/*
 * Getter-only result type that groups the item, shopping-item, shopping-list, trip and totals
 * models from this package with coupon and event media, an MDCException and a rescan flag in one
 * object.
 */
package com.sytevel.selfscan.models;

import com.sytevel.selfscan.MDCException;

import java.util.ArrayList;

public interface MDCReturnInformation {
    ArrayList<MDCMediaInformation> getCoupons();

    ArrayList<MDCMediaInformation> getEventInfo();

    public MDCException getException();

    MDCItemInformation getItem();

    int getItemCount();

    MDCShoppingItem getShoppingItem();

    ArrayList<MDCShoppingItem> getShoppingItems();

    ArrayList<MDCShoppingListItemInformation> getShoppingListItems();

    MDCShoppingTripInformation getShoppingTripInfo();

    MDCTotalsInformation getTotalsInformation();

    boolean isRescanNeeded();
}
