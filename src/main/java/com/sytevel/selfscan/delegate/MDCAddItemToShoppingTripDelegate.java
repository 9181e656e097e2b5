/*
 * Start, finish and failure callbacks for adding an item to a trip; finish and failure also
 * receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCAddItemToShoppingTripDelegate {

    void mDCaddItemToShoppingTripStarted(String identifier);

    void mDCaddItemToShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCaddItemToShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
