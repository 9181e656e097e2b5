/*
 * Buffers log messages for the current shopping trip in LoggingStore and uploads them on a
 * background thread to the trip's service URL, joined into one request. setSession attaches or
 * detaches the trip, and detaching first sends or clears what is stored. Stored entries carry a
 * state of 0 while waiting and 1 while in flight. A failed upload puts them back to 0 and turns
 * remote logging off until a different trip is set.
 */
package com.sytevel.selfscan.helpers.logger;

import android.text.TextUtils;

import com.sytevel.selfscan.internal.LoggingStore;
import com.sytevel.selfscan.internal.MDCErrorException;
import com.sytevel.selfscan.internal.RemoteLoggingRequest;
import com.sytevel.selfscan.internal.ShoppingTrip;

import java.util.ArrayList;

public class RemoteLogger {

    private static RemoteLogger instance;

    private ShoppingTrip session;
    private Boolean remoteLoggingAvailable = false;
    private Boolean sending = false;

    private RemoteLogger() {

    }

    public static RemoteLogger sharedInstance() {
        if (instance == null) {
            instance = new RemoteLogger();
        }

        return instance;
    }

    public ShoppingTrip getSession() {
        return session;
    }

    /**
     * False whenever no session is set, whatever the flag holds, so both a missing trip and a
     * failed upload stop new uploads.
     */
    public Boolean getIsRemoteLoggingAvailable() {
        return session == null ? false : remoteLoggingAvailable;
    }

    public void setSession(ShoppingTrip shoppingTrip) {

        // Only a change of trip touches the flag, so passing the same trip again keeps a flag that
        // a failure cleared. On detach, syncLogging runs while the old session is still set, so it
        // works with that trip's id and URL.
        if (shoppingTrip != session) {
            if (shoppingTrip != null) {
                remoteLoggingAvailable = true;
            } else {
                syncLogging();
                remoteLoggingAvailable = false;
            }
        }

        session = shoppingTrip;
    }

    public void log(String message) {
        try {
            // A message logged while there is no session belongs to no trip and is not stored.
            if (getSession() != null) {
                LoggingStore.insertLogging(getSession().getSessionId(), message);
            }
        } catch (MDCErrorException ignored) {

        } finally {
            // Runs even when the insert failed. An upload starts only if none is in flight, and
            // sendPendingLogs checks sending again under its lock.
            if (getIsRemoteLoggingAvailable() && !sending) {
                sendPendingLogs();
            }
        }
    }

    private String getSafeSessionId() {
        return session != null ? session.getSessionId() : "";
    }

    private String getSafeServiceUrl() {
        return session != null ? session.getServiceUrl() : "";
    }

    private void syncLogging() {
        if (getIsRemoteLoggingAvailable()) {
            try {
                if (LoggingStore.countUnsentLogging(getSafeSessionId()) > 0) {
                    sendPendingLogs();
                }
            } catch (MDCErrorException ignored) {

            }
        } else {
            try {
                LoggingStore.deleteLogging();
            } catch (MDCErrorException ignored) {

            }
        }
    }

    private synchronized void sendPendingLogs() {
        if (!sending) {
            sending = true;
            // Read now: the session may be cleared before the thread runs, and its logs are still
            // sent to it.
            final String sessionId = getSafeSessionId();
            final String serviceUrl = getSafeServiceUrl();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Mark the unsent entries as being sent (0 -> 1), then read those
                        LoggingStore.updateLogging(sessionId, 0, 1);
                        ArrayList<String> unsentList = LoggingStore.getLogging(sessionId, 1);
                        if (unsentList.size() > 0) {

                            // Two pending entries, a and b, become the single body a, newline, b.
                            String messageText = TextUtils.join("\n", unsentList);

                            RemoteLoggingRequest request = new RemoteLoggingRequest(sessionId, messageText);
                            if (request.go(serviceUrl)) {
                                LoggingStore.deleteLogging(sessionId, 1);
                            } else {
                                remoteLoggingAvailable = false;
                                MDCLogger.log("Remote logging not available", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                                LoggingStore.updateLogging(sessionId, 1, 0);
                            }

                        }

                    } catch (MDCErrorException e) {
                        remoteLoggingAvailable = false;
                    } finally {
                        // sending is cleared before syncLogging so that it can start another
                        // upload for entries logged meanwhile. After a failure the flag is false,
                        // so syncLogging calls deleteLogging instead.
                        sending = false;
                        syncLogging();
                    }
                }
            });

            thread.start();
        }
    }
}
