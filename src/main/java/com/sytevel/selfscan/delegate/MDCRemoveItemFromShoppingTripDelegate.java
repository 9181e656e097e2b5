/*
 * Start, finish and failure callbacks for removing an item from a shopping trip; finish and
 * failure also receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCRemoveItemFromShoppingTripDelegate {

    void mDCremoveItemFromShoppingTripStarted(String identifier);

    void mDCremoveItemFromShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCremoveItemFromShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
