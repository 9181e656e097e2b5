package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Called when starting a shopping trip is started, finished, or failed.
 */
public interface MDCStartShoppingTripDelegate {

    /**
     * Called when starting a shopping trip has started.
     *
     */
    void mDCstartShoppingTripStarted(String identifier);

    /**
     * Called when starting a shopping trip has finished successfully.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCstartShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    /**
     * Called when starting a shopping trip has failed.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCstartShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
