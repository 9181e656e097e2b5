/*
 * Start, finish and failure callbacks for an offline item lookup; finish receives an
 * MDCItemInformation and failure an MDCException, each with the identifier.
 */
package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.MDCException;
import com.sytevel.selfscan.models.MDCItemInformation;

public interface MDCGetOfflineItemInformationDelegate {

    void mDCgetOfflineItemInformationStarted(String identifier);

    void mDCgetOfflineItemInformationFinished(MDCItemInformation itemInformation, String identifier);

    void mDCgetOfflineItemInformationFailed(MDCException e, String identifier);
}
