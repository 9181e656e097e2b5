/*
 * Start, finish and failure callbacks for item information lookups; finish and failure also
 * receive an MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetItemInformationDelegate {

    void mDCgetItemInformationStarted(String identifier);

    void mDCgetItemInformationFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetItemInformationFailed(MDCReturnInformation returnInformation, String identifier);
}
