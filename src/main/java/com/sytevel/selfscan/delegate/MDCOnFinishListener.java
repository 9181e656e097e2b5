package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Called by the SDK once it finishes executing this method.
 */
public interface MDCOnFinishListener {

    /**
     * Called by the SDK once it finishes.
     *
     * @param returnInformation MDCReturnInformation of the result.
     */
    void onFinish(MDCReturnInformation returnInformation);
}
