/*
 * Getter-only shopping-list entry exposing requested and scanned quantities, with separate
 * fulfilled and manually fulfilled flags.
 */
package com.sytevel.selfscan.models;

public interface MDCShoppingListItemInformation {

    String getBarcode();

    String getItemDescription();

    int getItemId();

    int getRequestedQuantity();

    int getScannedQuantity();

    boolean isFulfilled();

    boolean isManuallyFulfilled();
}
