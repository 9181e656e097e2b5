package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Called when finishing the current shopping trip is started, finished, or failed.
 */
public interface MDCFinishShoppingTripDelegate {

    /**
     * Called when finishing the current shopping trip has started.
     *
     */
    void mDCfinishShoppingTripStarted(String identifier);

    /**
     * Called when the current shopping trip has finished successfully.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCfinishShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    /**
     * Called when finishing the current shopping trip has failed.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCfinishShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
