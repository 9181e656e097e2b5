/*
 * Listens to activity lifecycle callbacks and keeps static start and stop counters that all
 * instances share. The first start while the counts are equal broadcasts a foreground intent, and
 * a stop that makes the counts equal again broadcasts a background intent. The counters only
 * affect anything once an instance is registered for these callbacks, and the other callbacks do
 * nothing.
 */
package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sytevel.selfscan.MDCSelfscan;

/**
 * Counts activities between start and stop, so moving from one of the app's activities to the
 * next (the next starts before the last stops) is not taken for leaving the app.
 */
@SuppressLint("NewApi")
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String MDC_APPLICATION_DID_ENTER_FOREGROUND = "com.mdc-international.APPLICATION_DID_ENTER_FOREGROUND";
    public static final String MDC_APPLICATION_DID_ENTER_BACKGROUND = "com.mdc-international.APPLICATION_DID_ENTER_BACKGROUND";

    /**
     * The counters are never reset; only their difference matters.
     */
    private static int stoppedCount = 0;
    private static int startedCount = 0;

    /**
     * True while more activities have started than stopped.
     */
    public static boolean isApplicationRunningInForeground() {
        return startedCount > stoppedCount;
    }

    public ForegroundTracker() {
        super();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;

        // Example: A starts (1,0), B starts (2,0), A stops (2,1) with no broadcast, B stops (2,2)
        // and the background intent is sent.
        if (startedCount == stoppedCount) {
            Intent intent = new Intent(MDC_APPLICATION_DID_ENTER_BACKGROUND);

            MDCSelfscan.sharedInstance().getApplication().sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check comes before the increment, so it fires when no activity is started, counts
        // (0,0) included.
        if (startedCount == stoppedCount) {
            Intent intent = new Intent(MDC_APPLICATION_DID_ENTER_FOREGROUND);

            MDCSelfscan.sharedInstance().getApplication().sendBroadcast(intent);
        }

        startedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }
}
