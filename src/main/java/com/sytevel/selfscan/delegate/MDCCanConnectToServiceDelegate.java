package com.sytevel.selfscan.delegate;

import com.sytevel.selfscan.MDCException;

/**
 * Called when connection is started, finished, or failed.
 */
public interface MDCCanConnectToServiceDelegate {

    /**
     * Called when connection is started.
     *
     */
    void mDCcanConnectToServiceStarted(String identifier);

    /**
     * Called on successful connection.
     *
     * @param isConnected true if service is available.
     */
    void mDCcanConnectToServiceFinished(boolean isConnected, String identifier);

    /**
     * @param e MDCException
     */
    void mDCcanConnectToServiceFailed(MDCException e, String identifier);
}
