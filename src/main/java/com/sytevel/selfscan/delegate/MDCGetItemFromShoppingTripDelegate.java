/*
 * Start, finish and failure callbacks for fetching one item from a trip; finish and failure also
 * receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetItemFromShoppingTripDelegate {

    void mDCgetItemFromShoppingTripStarted(String identifier);

    void mDCgetItemFromShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetItemFromShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
