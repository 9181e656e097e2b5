package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Called when resuming the current shopping trip is started, finished, or failed.
 */
public interface MDCResumeShoppingTripDelegate {

    /**
     * Called when resuming the current shopping trip has started.
     *
     */
    void mDCresumeShoppingTripStarted(String identifier);

    /**
     * Called when resuming the current shopping trip has finished successfully.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCresumeShoppingTripFinished(MDCReturnInformation returnInformation, String identifier);

    /**
     * Called when resuming the current shopping trip has failed.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCresumeShoppingTripFailed(MDCReturnInformation returnInformation, String identifier);
}
