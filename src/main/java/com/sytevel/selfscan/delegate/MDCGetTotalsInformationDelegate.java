/*
 * Start, finish and failure callbacks for totals information; finish and failure also receive an
 * MDCReturnInformation.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.models.MDCReturnInformation;

public interface MDCGetTotalsInformationDelegate {

    void mDCgetTotalsInformationStarted(String identifier);

    void mDCgetTotalsInformationFinished(MDCReturnInformation returnInformation, String identifier);

    void mDCgetTotalsInformationFailed(MDCReturnInformation returnInformation, String identifier);
}
