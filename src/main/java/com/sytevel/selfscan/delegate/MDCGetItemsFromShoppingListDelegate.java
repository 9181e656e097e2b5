/*
 * Start, finish and failure callbacks for reading items from a shopping list; finish and failure
 * also receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetItemsFromShoppingListDelegate {

    void mDCgetItemsFromShoppingListStarted(String identifier);

    void mDCgetItemsFromShoppingListFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetItemsFromShoppingListFailed(MDCReturnInformation returnInformation, String identifier);
}
