/*
 * Start, finish and failure callbacks for reading items from a shopping trip; finish and failure
 * also receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetItemsFromShoppingTripDelegate {

    void mDCgetItemsFromShoppingTripStarted(String identifier);

    void mDCgetItemsFromShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetItemsFromShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
