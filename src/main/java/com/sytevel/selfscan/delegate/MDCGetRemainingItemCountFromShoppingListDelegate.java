/*
 * Start, finish and failure callbacks for the remaining item count of a shopping list; finish and
 * failure also receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetRemainingItemCountFromShoppingListDelegate {

    void mDCgetRemainingItemCountFromShoppingListStarted(String identifier);

    void mDCgetRemainingItemCountFromShoppingListFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetRemainingItemCountFromShoppingListFailed(MDCReturnInformation returnInformation, String identifier);
}
