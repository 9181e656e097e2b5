package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

/**
 * Called when setting the active shopping list is started, finished, or failed.
 */
public interface MDCSetActiveShoppingListDelegate {

    /**
     * Called when setting the active shopping list has started.
     *
     */
    void mDCsetActiveShoppingListStarted(String identifier);

    /**
     * Called when setting the active shopping list has finished successfully.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCsetActiveShoppingListFinished(MDCReturnInformation returnInformation, String identifier);

    /**
     * Called when setting the active shopping list has failed.
     *
     * @param returnInformation MDCReturnInformation
     */
    void mDCsetActiveShoppingListFailed(MDCReturnInformation returnInformation, String identifier);
}
