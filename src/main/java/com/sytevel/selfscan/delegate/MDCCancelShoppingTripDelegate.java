package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.MDCException;

/**
 * Called when cancelling the current shopping trip is started, finished, or failed.
 */
public interface MDCCancelShoppingTripDelegate {

    /**
     * Called when cancelling the current shopping trip has started.
     *
     */
    void mDCcancelShoppingTripStarted(String identifier);

    /**
     * Called when the current shopping trip has been cancelled successfully.
     */
    void mDCcancelShoppingTripFinished(String identifier);

    /**
     * Called when cancelling the current shopping trip has failed.
     *
     * @param e MDCException
     */
    void mDCcancelShoppingTripFailed(MDCException e, String identifier);
}
