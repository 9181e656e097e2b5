package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Callbacks for loading the coupons of the current shopping trip; started, finished and failed
 * each receive the request identifier.
 */
public interface MDCGetCouponsDelegate {

    /**
     * Called on start of collecting list of coupons for this shopping trip.
     */
    void mDCgetCouponsStarted(String identifier);

    /**
     * Called on successful data load.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCgetCouponsFinished(MDCReturnInformation returnInformation, String identifier);

    /**
     * @param returnInformation MDCReturnInformation
     */
    void mDCgetCouponsFailed(MDCReturnInformation returnInformation, String identifier);
}
