package com.sytevel.selfscan;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.sytevel.selfscan.delegate.MDCAddItemToShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCCanConnectToServiceDelegate;
import com.sytevel.selfscan.delegate.MDCCancelShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCFinishShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCGetCouponsDelegate;
import com.sytevel.selfscan.delegate.MDCGetItemFromShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCGetItemInformationDelegate;
import com.sytevel.selfscan.delegate.MDCGetItemsFromShoppingListDelegate;
import com.sytevel.selfscan.delegate.MDCGetItemsFromShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCGetOfflineItemInformationDelegate;
import com.sytevel.selfscan.delegate.MDCGetRemainingItemCountFromShoppingListDelegate;
import com.sytevel.selfscan.delegate.MDCGetTotalsInformationDelegate;
import com.sytevel.selfscan.delegate.MDCOnFinishListener;
import com.sytevel.selfscan.delegate.MDCRemoveItemFromShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCResumeShoppingTripDelegate;
import com.sytevel.selfscan.delegate.MDCSetActiveShoppingListDelegate;
import com.sytevel.selfscan.delegate.MDCStartShoppingTripDelegate;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;
import com.sytevel.selfscan.helpers.logger.RemoteLogger;
import com.sytevel.selfscan.helpers.storage.MDCPersistantStorage;
import com.sytevel.selfscan.internal.Barcode;
import com.sytevel.selfscan.internal.FileDownloader;
import com.sytevel.selfscan.internal.ForegroundTracker;
import com.sytevel.selfscan.internal.FormatRegistry;
import com.sytevel.selfscan.internal.MDCErrorException;
import com.sytevel.selfscan.internal.NamedServiceVersionRequest;
import com.sytevel.selfscan.internal.OfflineDatabase;
import com.sytevel.selfscan.internal.OfflineDatabaseException;
import com.sytevel.selfscan.internal.OfflineItemLookup;
import com.sytevel.selfscan.internal.PositionalBarcode;
import com.sytevel.selfscan.internal.ReturnInfo;
import com.sytevel.selfscan.internal.ScannedItem;
import com.sytevel.selfscan.internal.ServerResponse;
import com.sytevel.selfscan.internal.ServiceVersionRequest;
import com.sytevel.selfscan.internal.SessionStore;
import com.sytevel.selfscan.internal.ShoppingItem;
import com.sytevel.selfscan.internal.ShoppingTrip;
import com.sytevel.selfscan.internal.ShoppingTripManager;
import com.sytevel.selfscan.internal.StartTripRequest;
import com.sytevel.selfscan.internal.StartTripRequestWithSdkVersion;
import com.sytevel.selfscan.internal.AppVersionResponseHandler;
import com.sytevel.selfscan.internal.LoginResponseHandler;
import com.sytevel.selfscan.internal.Version;
import com.sytevel.selfscan.models.MDCItemInformation;
import com.sytevel.selfscan.models.MDCReturnInformation;
import com.sytevel.selfscan.models.MDCShoppingTripInformation;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 The central class to access, initiate and resume shopping trips.
 */
public class MDCSelfscan
{
    /**
     * Null until createSharedInstance runs, so sharedInstance() returns null before then.
     */
    private static MDCSelfscan instance;

    /*
     * Private Variables
     */
    private MDCPersistantStorage storage;
    /**
     * Non-null exactly while a trip is active; hasActiveShoppingTrip tests only this.
     * startShoppingTrip and resumeShoppingTrip set it, and cancelShoppingTrip and
     * finishShoppingTrip clear it.
     */
    private ShoppingTripManager engine;
    private Application         application;

    /**
     Constant for "Success".
     */
    public static final String MDC_SUCCESS = "Success";

    /*
     * Notifications
     */

    /**
     Notification used when the Shopping Trip synchronization status changes.
     Refer to ShoppingTrip#isSynchronized
     */
    public static final String MDC_SHOPPINGTRIP_DID_SYNCHRONIZE = "com.mdc-international.SHOPPINGTRIP_DID_SYNCHRONIZE";

    /**
     Notification used when the active offline database has finished downloading.
     */
    public static final String MDC_OFFLINE_DATABASE_DOWNLOAD_DID_FINISH = "com.mdc-international.OFFLINE_DATABASE_DOWNLOAD_DID_FINISH";

    private String              appVersion;

    /**
     Key for "MDC_CUSTOM_EVENT".
     */
    public static final String MDC_CUSTOM_EVENT = "MDC_CUSTOM_EVENT";

    protected MDCSelfscan(Application application, String appVersion)
    {
        super();

        this.application = application;
        this.storage = new MDCPersistantStorage();
        this.appVersion = appVersion;

        // RECEIVER_NOT_EXPORTED exists from API 33. With it, only this app can send the custom
        // event broadcast.
        if (Build.VERSION.SDK_INT >= 33) {
            this.getApplication().registerReceiver(customEventReceiver, new IntentFilter(MDC_CUSTOM_EVENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding the app's own signature permission reach the receiver.
            this.getApplication().registerReceiver(customEventReceiver, new IntentFilter(MDC_CUSTOM_EVENT), application.getPackageName() + ".permission.MDC_CUSTOM_EVENT", null);
        }
        MDCLogger.log( "Created shared instance of the SelfscanSDK with SDK version: " + this.getSDKVersion(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG );

        // registerActivityLifecycleCallbacks exists on Application from API 14.
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    /**
     Creates a shared instance of MDCSelfscan with the associated application and application version name as specified.
     This method needs to be called only once before calling sharedInstance to start using MDCSelfscan.
     @param application Application to associate to shared instance.
     @param appVersion Application version to associate to shared instance.
     */
    public static void createSharedInstance(Application application, String appVersion)
    {
        // Later calls are ignored. The first application and version stay in use, and the later
        // arguments are discarded.
        if (instance == null) {
            instance = new MDCSelfscan(application, appVersion);
        }
    }

    /**
     Returns the shared instance of SelfscanSdk.
     Prior to calling sharedInstance, an application and application version name must be supplied
     by calling createSharedInstance.
     @return Returns the shared instance of SelfscanSdk. Returns null if createSharedInstance was not
     called prior to the method call.
     */
    public static MDCSelfscan sharedInstance()
    {
        return instance;
    }

    /**
     Add an item to the active Shopping Trip.
     @param barcode The item's barcode.
     @param quantity The item's quantity.
     @param linkedBarcode The barcode of a linked item.
     @return A result object containing the added Shopping Item.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public synchronized MDCReturnInformation addItemToShoppingTrip(String barcode, int quantity, String linkedBarcode) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            result = this.engine.addItem(barcode, quantity, linkedBarcode);
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            // The one-argument constructor is used here, so the error code set by
            // checkShoppingTripActive is not passed on from this method.
            throw new MDCException(e.getMessage());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #addItemToShoppingTrip
     */
    public void addItemToShoppingTrip(final String barcode, final int quantity, final String linkedBarcode, final MDCAddItemToShoppingTripDelegate delegate, final String identifier)
    {
        // Each call starts a new thread, so the delegate callbacks run on that thread, not on the
        // caller's. Started is reported before the synchronized method is entered, so it may fire
        // while another operation still holds the lock.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCaddItemToShoppingTripStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.addItemToShoppingTrip(barcode, quantity, linkedBarcode);
                    delegate.mDCaddItemToShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCaddItemToShoppingTripFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #addItemToShoppingTrip
     */
    public void addItemToShoppingTrip(final String barcode, final int quantity, final String linkedBarcode, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.addItemToShoppingTrip(barcode, quantity, linkedBarcode);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Cancels the active Shopping Trip.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public synchronized void cancelShoppingTrip() throws MDCException
    {
        // Detached even when there is no active trip, so cancel with no trip only clears the
        // remote logger session.
        RemoteLogger.sharedInstance().setSession( null );

        if (this.engine != null) {
            // The trip's database file is deleted before the trip is marked finished and the
            // engine is dropped.
            FileDownloader.deleteFile(MDCSelfscan.sharedInstance().getApplication(), this.engine.getSession().getDatabasePath());
            ShoppingTrip finishedSession = this.engine.getSession().setIsFinishedBuilder(true);
            this.engine.unregisterReceiver();
            this.engine = null;
            // Forces the next fetchEngineVersion to ask the server again.
            this.engineVersion = null;

            // By this point the engine is already cleared, so a failure to persist still ends the
            // trip in memory. The stored session may then stay unmarked as finished.
            // resumeShoppingTrip rejects only finished sessions.
            try {
                SessionStore.updateSession(finishedSession);
            } catch (MDCErrorException e) {
                MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
                throw new MDCException(e.getMessage(), e.getErrorCode());
            }
        }
    }

    /**
     Asynchronous version of #cancelShoppingTrip
     */
    public void cancelShoppingTrip(final MDCCancelShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCcancelShoppingTripStarted(identifier);

                try {
                    MDCSelfscan.this.cancelShoppingTrip();
                    delegate.mDCcancelShoppingTripFinished(identifier);
                } catch (MDCException e) {
                    delegate.mDCcancelShoppingTripFailed(e, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #cancelShoppingTrip
     */
    public void cancelShoppingTrip(final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCSelfscan.this.cancelShoppingTrip();
                    listener.onFinish(new ReturnInfo());
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    private Version engineVersion;

    /**
     Determines if MDCSelfscan can connect to a Selfscan web service, whether the service is up and active
     and sets the engine version.
     @param url The service URL.
     @return True if the service responded successfully.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public boolean canConnectToService(String url) throws MDCException
    {
        return this.canConnectToService(url, null);
    }

    /**
     Determines if MDCSelfscan can connect to a Selfscan web service, whether the service is up and active
     and sets the engine version.
     @param url The service URL.
     @param appName The application name to query the service with; on a web service or connection error
     the query is repeated without it.
     @return True if the service responded successfully.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public boolean canConnectToService(String url, String appName) throws MDCException
    {
        boolean result = false;
        // Cleared first so a failed or non-matching check never leaves the version of an earlier
        // service in place.
        this.engineVersion = null;

        try {
            ServiceVersionRequest request;
            if (appName == null) {
                request = new ServiceVersionRequest();
            } else {
                request = new NamedServiceVersionRequest(appName);
            }

            ServerResponse response = request.go(url);
            AppVersionResponseHandler handler = new AppVersionResponseHandler();
            result = handler.handleResponse(response);

            if (result) {
                String text = response.getReponse().getString("Text");

                Pattern pattern = Pattern.compile(".*Version:\\s(\\d+\\.\\d+\\.\\d+\\.\\d+)");
                Matcher matcher = pattern.matcher(text);

                // With no match, engineVersion stays null rather than 0.0.0.0. fetchEngineVersion
                // then asks the server again on its next call, and startShoppingTrip treats the
                // version as older than its threshold.
                if (matcher.matches()) {
                    String version = matcher.group(1);
                    this.engineVersion = Version.versionWithString(version);
                }
            } else {
                this.engineVersion = new Version(0, 0, 0, 0);
            }
        } catch (MDCErrorException e) {
            // The retry without an app name happens only for web service and connection errors. It
            // happens at most once, because the one-argument form passes a null appName. Errors
            // from the retry reach the caller as its own exception.
            if (appName != null && (e.getErrorCode() == MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR || e.getErrorCode() == MDCErrorCode.SELFSCAN_CONNECTION_ERROR)) {
                result = this.canConnectToService(url);
            } else {
                result = false;
                this.engineVersion = new Version(0, 0, 0, 0);

                MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);

                throw new MDCException(e.getMessage(), e.getErrorCode());
            }
        } catch (JSONException e) {
            result = false;
            this.engineVersion = new Version(0, 0, 0, 0);
        }

        return result;
    }

    /**
     Asynchronous version of #canConnectToService
     */
    public void canConnectToService(final String url, final String appName, final MDCCanConnectToServiceDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCcanConnectToServiceStarted(identifier);

                try {
                    boolean result = MDCSelfscan.this.canConnectToService(url, appName);
                    delegate.mDCcanConnectToServiceFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCcanConnectToServiceFailed(e, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #canConnectToService
     */
    public void canConnectToService(final String url, final String appName, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    if (MDCSelfscan.this.canConnectToService(url, appName)) {
                        listener.onFinish(new ReturnInfo());
                    } else {
                        // The boolean form reports false as a return value. This listener form
                        // turns it into a failure with SELFSCAN_WEB_SERVICE_ERROR.
                        listener.onFinish(new ReturnInfo(new MDCException("The service did not respond successfully.", MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR)));
                    }
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #canConnectToService
     */
    public void canConnectToService(final String url, final MDCCanConnectToServiceDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCcanConnectToServiceStarted(identifier);

                try {
                    boolean result = MDCSelfscan.this.canConnectToService(url);
                    delegate.mDCcanConnectToServiceFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCcanConnectToServiceFailed(e, identifier);
                }
            }
        });
        thread.start();
    }

    /*
     * Private Methods
     */
    private void checkShoppingTripActive() throws OfflineDatabaseException
    {
        if (!this.hasActiveShoppingTrip()) {
            throw new OfflineDatabaseException("No shopping trip instantiated.", MDCErrorCode.SELFSCAN_NO_TRIP_ERROR);
        }
    }

    /**
     Finishes the active Shopping Trip at the given POS, deletes its database file
     and marks the trip as finished.
     @param posNumber The POS number.
     @return A result object containing the error information if an internal error within the engine occured.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public synchronized MDCReturnInformation finishShoppingTrip(int posNumber) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();

            // The database file is deleted and the trip ended only after this returns. If it
            // throws, the trip stays active.
            result = this.engine.finish(posNumber);
            // Deleted only once the server has finished the trip, so a failed finish keeps it.
            FileDownloader.deleteFile(MDCSelfscan.sharedInstance().getApplication(), this.engine.getSession().getDatabasePath());
            this.endFinishedShoppingTrip();
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /** Both finish forms end the trip on the device the same way once the server has finished it. */
    private void endFinishedShoppingTrip() throws MDCErrorException
    {
        ShoppingTrip finishedSession = this.engine.getSession().setIsFinishedBuilder(true);
        this.engine.unregisterReceiver();
        this.engine = null;
        RemoteLogger.sharedInstance().setSession( null );
        SessionStore.updateSession(finishedSession);

        this.engineVersion = null; //force a re-check for the client engine version
    }

    /**
     Asynchronous version of #finishShoppingTrip.
     */
    public void finishShoppingTrip(final int posNumber, final MDCFinishShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCfinishShoppingTripStarted(identifier);

                try {
                    // The delegate callbacks take ReturnInfo, so the result of finishShoppingTrip
                    // is cast to it.
                    ReturnInfo result = (ReturnInfo) MDCSelfscan.this.finishShoppingTrip(posNumber);
                    delegate.mDCfinishShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    // The failure is handed back in a ReturnInfo built with setException rather
                    // than the exception constructor.
                    ReturnInfo result = new ReturnInfo();
                    result.setException(e);
                    delegate.mDCfinishShoppingTripFailed(result, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #finishShoppingTrip.
     */
    public void finishShoppingTrip(final int posNumber, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.finishShoppingTrip(posNumber);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Finishes the active Shopping Trip with the given barcode.
     @param barcode The barcode to finish the trip with.
     @return A result object containing the error information if an internal error within the engine occured.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public synchronized MDCReturnInformation finishShoppingTrip(String barcode) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            result = this.engine.finish(barcode);

            // Deleted only now: reading the end-of-ticket barcode uses the offline database.
            FileDownloader.deleteFile(MDCSelfscan.sharedInstance().getApplication(), this.engine.getSession().getDatabasePath());
            this.endFinishedShoppingTrip();
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #finishShoppingTrip.
     */
    public void finishShoppingTrip(final String barcode, final MDCFinishShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCfinishShoppingTripStarted(identifier);

                try {
                    ReturnInfo result = (ReturnInfo) MDCSelfscan.this.finishShoppingTrip(barcode);
                    delegate.mDCfinishShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    ReturnInfo result = new ReturnInfo();
                    result.setException(e);
                    delegate.mDCfinishShoppingTripFailed(result, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #finishShoppingTrip.
     */
    public void finishShoppingTrip(final String barcode, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.finishShoppingTrip(barcode);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }


    /**
     Returns the ID of the Shopping List the active Shoppping Trip lifts items from.
     @return Returns the ID of the Shopping List the active Shoppping Trip lifts items from.
     Returns -1 if there is no active Shopping Trip.
     @synchronous
     */
    public int getActiveShoppingList()
    {
        // -1 stands for "no active trip".
        return this.hasActiveShoppingTrip() ? this.engine.getSession().getActiveShoppingList() : -1;
    }

    /**
     Returns the application being used by this instance of SelfscanSdk.
     @return Returns the application being used by this instance of SelfscanSdk.
     */
    public Application getApplication()
    {
        return this.application;
    }

    /**
     Returns the application version name passed to createSharedInstance.
     @return Returns the application version name passed to createSharedInstance.
     */
    public String getAppVersion()
    {
        return this.appVersion ;
    }

    /**
     Retrieves all coupons for the active Shopping Trip.
     @return A MDCReturnInformation containing coupons.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public MDCReturnInformation getCoupons() throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            result = new ReturnInfo();
            ((ReturnInfo) result).setCoupons(this.engine.getCoupons());
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getCoupons
     */
    public void getCoupons(final MDCGetCouponsDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetCouponsStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getCoupons();
                    delegate.mDCgetCouponsFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetCouponsFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getCoupons
     */
    public void getCoupons(final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getCoupons();
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Retrieves a Shopping Item within the active Shopping Trip by its guid.
     @param gUID The item's guid.
     @throws MDCException in the event of an error.
     @return A result object containing the Shopping Item.
     @synchronous
     */
    public MDCReturnInformation getItemFromShoppingTrip(String gUID) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            ShoppingItem item = (ShoppingItem) this.engine.getItem(gUID);

            result = new ReturnInfo();
            ((ReturnInfo) result).setShoppingItem(item);
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getItemFromShoppingTrip
     */
    public void getItemFromShoppingTrip(final String gUID, final MDCGetItemFromShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetItemFromShoppingTripStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemFromShoppingTrip(gUID);
                    delegate.mDCgetItemFromShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetItemFromShoppingTripFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getItemFromShoppingTrip
     */
    public void getItemFromShoppingTrip(final String gUID, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemFromShoppingTrip(gUID);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Retrieves the associated item for a barcode.
     @param barcode The item's barcode.
     @throws MDCException in the event of an error.
     @return A result object containing the item.
     @synchronous
     */
    public MDCReturnInformation getItemInformation(String barcode) throws MDCException
    {
        MDCReturnInformation result;
        try {
            this.checkShoppingTripActive();
            result = this.engine.getItemInfo(barcode);

        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getItemInformation.
     */
    public void getItemInformation(final String barcode, final MDCGetItemInformationDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetItemInformationStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemInformation(barcode);
                    delegate.mDCgetItemInformationFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetItemInformationFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getItemInformation.
     */
    public void getItemInformation(final String barcode, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemInformation(barcode);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Retrieves all Shopping Items within the active Shopping Trip.
     @throws MDCException in the event of an error.
     @return A result object containing the list of Shopping Items.
     @synchronous
     */
    public MDCReturnInformation getItemsFromCurrentShoppingTrip() throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            result = new ReturnInfo();
            ((ReturnInfo) result).setShoppingItems(this.engine.getItems());
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getItemsFromCurrentShoppingTrip
     */
    public void getItemsFromCurrentShoppingTrip(final MDCGetItemsFromShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetItemsFromShoppingTripStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemsFromCurrentShoppingTrip();
                    delegate.mDCgetItemsFromShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetItemsFromShoppingTripFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getItemsFromCurrentShoppingTrip
     */
    public void getItemsFromCurrentShoppingTrip(final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemsFromCurrentShoppingTrip();
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Retrieves the Shopping List Items associated with the provided Shopping List ID.
     @param shoppingListId The ID of the targeted Shopping List.
     @throws MDCException in the event of an error.
     @return A result object containing the list of Items.
     @synchronous
     */
    public MDCReturnInformation getItemsFromShoppingList(int shoppingListId) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();
            result = new ReturnInfo();
            ((ReturnInfo) result).setShoppingListItems(this.engine.getItemsFromShoppingList(shoppingListId));
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getItemsFromShoppingList
     */
    public void getItemsFromShoppingList(final int shoppingListId, final MDCGetItemsFromShoppingListDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetItemsFromShoppingListStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemsFromShoppingList(shoppingListId);
                    delegate.mDCgetItemsFromShoppingListFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetItemsFromShoppingListFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getItemsFromShoppingList
     */
    public void getItemsFromShoppingList(final int shoppingListId, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getItemsFromShoppingList(shoppingListId);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Returns the current logger level.
     */
    public MDCLoggerLevel getLoggerLevel()
    {
        return MDCLogger.getLoggerLevel();
    }

    /**
     Returns the associated item for the barcode within the active Shopping Trip's offline database.
     If the offline database is not available, the item is looked up online.
     @param rawBarcode The item's barcode.
     @throws MDCException in the event of an error.
     @return The item information.
     @synchronous
     */
    public MDCItemInformation getOfflineItemInformation(String rawBarcode) throws MDCException
    {
        MDCItemInformation result;

        try {
            this.checkShoppingTripActive();

            // Lookup order: the offline database, then the EOT barcode definition, then the online
            // item service.
            if (this.engine.getOfflineDataAccess().isDatabaseAvailable()) {
                result = this.engine.getOfflineItemInfo(rawBarcode);
            } else {
                if (this.engine.isEOTBarcodeDefinitionAvailable()) {
                    FormatRegistry registry = FormatRegistry.sharedInstance();
                    Barcode barcodeObj = registry.parse(rawBarcode);

                    // Only positional barcodes are resolved from the EOT barcode definition
                    // without the database. Other formats, and unparsable input, go on to the
                    // online lookup.
                    if (barcodeObj != null && barcodeObj instanceof PositionalBarcode) {
                        // This early return skips the "offline database not available" log and the
                        // online lookup.
                        return this.engine.getItemInfoWithEOTBarcode(barcodeObj);
                    }
                }

                MDCLogger.log("Offline database NOT Available; getting online info...", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

                try {
                    result = this.getItemInformation(rawBarcode).getItem();
                } catch (MDCException e) {
                    // A not-found result keeps its error code. Every other online failure is
                    // reported as an offline database error.
                    if (e.getErrorCode() == MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR) {
                        throw new MDCException(e.getMessage(), e.getErrorCode());
                    } else {
                        MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
                        // This MDCErrorException is thrown inside the outer try. The catch below
                        // therefore logs it a second time and turns it into an MDCException with
                        // SELFSCAN_OFFLINE_DB_ERROR. The original error code survives only in the
                        // log.
                        throw new MDCErrorException("Unable to connect to offline database", MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
                    }
                }
            }
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + ". Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getOfflineItemInformation.
     */
    public void getOfflineItemInformation(final String barcode, final MDCGetOfflineItemInformationDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetOfflineItemInformationStarted(identifier);

                try {
                    MDCItemInformation result = MDCSelfscan.this.getOfflineItemInformation(barcode);
                    delegate.mDCgetOfflineItemInformationFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetOfflineItemInformationFailed(e, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getOfflineItemInformation.
     */
    public void getOfflineItemInformation(final String barcode, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    // The listener receives a ReturnInfo, so the item is cast to ScannedItem and
                    // wrapped.
                    ScannedItem result_item = (ScannedItem) MDCSelfscan.this.getOfflineItemInformation(barcode);
                    ReturnInfo result = new ReturnInfo();
                    result.setItem(result_item);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));

                }
            }
        });
        thread.start();
    }

    /**
     Gets the number of non-fulfilled Shopping List Items for a Shopping List.
     @param shoppingListId The ID of the targeted Shopping List.
     @throws MDCException in the event of an error.
     @return A result object containing the number of non-fulfilled Shopping List Items.
     @synchronous
     */
    public MDCReturnInformation getRemainingItemCountFromShoppingList(int shoppingListId) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();

            result = new ReturnInfo();
            ((ReturnInfo) result).setItemCount(this.engine.getRemainingItemCountFromShoppingList(shoppingListId));
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getRemainingItemCountFromShoppingList
     */
    public void getRemainingItemCountFromShoppingList(final int shoppingListId, final MDCGetRemainingItemCountFromShoppingListDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetRemainingItemCountFromShoppingListStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getRemainingItemCountFromShoppingList(shoppingListId);
                    delegate.mDCgetRemainingItemCountFromShoppingListFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetRemainingItemCountFromShoppingListFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getRemainingItemCountFromShoppingList
     */
    public void getRemainingItemCountFromShoppingList(final int shoppingListId, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getRemainingItemCountFromShoppingList(shoppingListId);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }
    /**
     Returns the version number of the SDK like Major.Minor.Revision.Build
     @return Returns the version number of the SDK like Major.Minor.Revision.Build
     */
    public String getSDKVersion()
    {
        // Sent with StartTripRequestWithSdkVersion and written to the creation log.
        return "2.5.2.1";
    }


    /**
     Returns a MDCShoppingTripInformation instance to access the active Shopping Trip's properties.
     @return A MDCShoppingTripInformation instance.
     @synchronous
     */
    public MDCShoppingTripInformation getShoppingTripInformation()
    {
        // Null when no trip is active.
        return this.hasActiveShoppingTrip() ? this.engine.getSession() : null;
    }

    /**
     Returns the persistent storage.
     @return The persistent storage.
     */
    public MDCPersistantStorage getStorage()
    {
        return this.storage;
    }

    /**
     Returns the active Shopping Trip's totals information.
     @return A result object containing the active Trip's totals information.
     @throws MDCException in the event of an error.
     */
    public MDCReturnInformation getTotalsInformation() throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();

            result = new ReturnInfo();
            ((ReturnInfo) result).setTotalsInformation(this.engine.getTotals());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #getTotalsInformation
     */
    public void getTotalsInformation(final MDCGetTotalsInformationDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCgetTotalsInformationStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.getTotalsInformation();
                    delegate.mDCgetTotalsInformationFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCgetTotalsInformationFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #getTotalsInformation
     */
    public void getTotalsInformation(final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.getTotalsInformation();
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Determines if there is an active Shopping Trip.
     @return True if there is an active Shopping Trip.
     */
    public boolean hasActiveShoppingTrip()
    {
        // The engine reference is the only marker of an active trip.
        return this.engine != null;
    }

    /**
     Determines if the active Shopping Trip is synchronized.
     @return True if there is an active Shopping Trip and it is synchronized.
     */
    public boolean isShoppingTripSynchronized()
    {
        // False when no trip is active.
        return this.hasActiveShoppingTrip() ? this.engine.getSession().isSynchronized() : false;
    }

    /**
     * Answers from whichever engine is current at the moment it is asked. Without an active trip
     * it answers false.
     */
    private OfflineDatabase.DatabaseDelegate databaseConfig = new OfflineDatabase.DatabaseDelegate() {

        @Override
        public boolean useEncryptedDatabase()
        {

            if (MDCSelfscan.this.hasActiveShoppingTrip()) {
                return MDCSelfscan.this.engine.getUseEncryptedDatabase();
            } else {
                return false;
            }
        }
    };

    private boolean                    enabled        = false;
    private BroadcastReceiver          customEventReceiver = new BroadcastReceiver()
                                                       {

                                                           @Override
                                                           public void onReceive(Context context, Intent intent)
                                                           {
                                                               String key = intent.getStringExtra("Key");

                                                               MDCLogger.log("Received Custom Event: " + key, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

                                                               // Custom events are ignored while no trip is active.
                                                               // Keys other than the three below are ignored as
                                                               // well.
                                                               if (!MDCSelfscan.this.hasActiveShoppingTrip()) {
                                                                   return;
                                                               } else if (key.equals("MDC_SIMULATE_OFFLINE_MODE")) {
                                                                   // A missing "Value" extra reads as false, which
                                                                   // switches simulation off and sends a sync request.
                                                                   Boolean value = intent.getBooleanExtra("Value", false);
                                                                   MDCSelfscan.this.engine.setSimulateOfflineMode(value);

                                                                   MDCLogger.log("  Value: " + value.toString(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

                                                                   // A sync request is sent only when offline
                                                                   // simulation is switched off.
                                                                   if (!value) {
                                                                       MDCSelfscan.this.engine.sendSyncRequest();
                                                                   }
                                                               } else if (key.equals("MDC_DELETE_OFFLINE_DB")) {
                                                                   MDCSelfscan.this.deleteOfflineDatabases();
                                                               } else if (key.equals("MDC_REDOWNLOAD_OFFLINE_DB")) {
                                                                   MDCSelfscan.this.engine.redownloadOfflineDatabase();
                                                               }
                                                           }
                                                       };
    /**
     * The engine calls back through this to read the unscanned-items support flag and the engine
     * version. It is given to the engine by setDelegate on start and by the constructor on resume.
     */
    private ShoppingTripManager.ShoppingTripDelegate engineDelegate = new ShoppingTripManager.ShoppingTripDelegate() {

        @Override
        public boolean requestForSupportUnscannedItems()
        {
            return MDCSelfscan.this.requestForSupportUnscannedItems();
        }

        @Override
        public Version getEngineVersion()
        {
            return MDCSelfscan.this.fetchEngineVersion();
        }
    };
    /**
     * False until setRequestForSupportUnscannedItems is called.
     */
    private boolean                    supportRequested;

    /**
     Returns whether support for unscanned items is requested.
     @return True if support for unscanned items is requested.
     */
    public boolean requestForSupportUnscannedItems()
    {
        return this.supportRequested;
    }

    /**
     Sets whether support for unscanned items is requested.
     @param requestForSupportUnscannedItems True to request support.
     */
    public void setRequestForSupportUnscannedItems(boolean requestForSupportUnscannedItems)
    {
        this.supportRequested = requestForSupportUnscannedItems;
    }

    private Version fetchEngineVersion()
    {
        if (this.engineVersion == null) {
            if (this.hasActiveShoppingTrip()) {
                MDCLogger.log("Getting engine version from server...", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

                String serviceUrl = this.engine.getSession().getServiceUrl();

                try {
                    // Only the one-argument form is used here, so no app name is sent. Its result
                    // is read back from engineVersion.
                    this.canConnectToService(serviceUrl);
                } catch (MDCException e) {
                }
            }
        }

        return this.engineVersion;
    }

    /**
     Removes an item from the active Shopping Trip.
     @param gUID The item's guid.
     @param quantity The quantity to remove.
     @param removeLinkedItem True to also remove the linked item.
     @return A result object containing information on the modified item.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public synchronized MDCReturnInformation removeItemFromShoppingTrip(final String gUID, final int quantity, final boolean removeLinkedItem) throws MDCException
    {
        MDCReturnInformation result;

        try {
            this.checkShoppingTripActive();

            result = this.engine.removeItem(gUID, quantity, removeLinkedItem);
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #removeItemFromShoppingTrip
     */
    public void removeItemFromShoppingTrip(final String gUID, final int quantity, final boolean removeLinkedItem, final MDCRemoveItemFromShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCremoveItemFromShoppingTripStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.removeItemFromShoppingTrip(gUID, quantity, removeLinkedItem);
                    delegate.mDCremoveItemFromShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCremoveItemFromShoppingTripFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #removeItemFromShoppingTrip
     */
    public void removeItemFromShoppingTrip(final String gUID, final int quantity, final boolean removeLinkedItem, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.removeItemFromShoppingTrip(gUID, quantity, removeLinkedItem);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Resumes a Shopping Trip by its identifier.
     @param tripIdentifier The identifier of the session to resume.
     @return A result object containing information about the Shopping Trip.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public MDCReturnInformation resumeShoppingTrip(String tripIdentifier) throws MDCException
    {
        // Filled with the session as soon as it is found. It is returned only if the engine is set
        // up without error.
        ReturnInfo result = new ReturnInfo();

        try {
            // An unknown identifier and an already finished trip give the same
            // SELFSCAN_NO_TRIP_ERROR. In both cases the remote logger is detached.
            ShoppingTrip session = SessionStore.getSession(tripIdentifier);
            if (session == null) {
                RemoteLogger.sharedInstance().setSession( null );
                throw new MDCException("No valid shopping trip found for this identifier.", MDCErrorCode.SELFSCAN_NO_TRIP_ERROR);
            }

            if (session.isFinished()) {
                RemoteLogger.sharedInstance().setSession( null );
                throw new MDCException("No valid shopping trip found for this identifier.", MDCErrorCode.SELFSCAN_NO_TRIP_ERROR);
            }

            result.setShoppingTripInfo(session);
            // The remote logger is attached to the session before the database is set up. Any
            // MDCErrorException below detaches it again.
            RemoteLogger.sharedInstance().setSession( session );

            OfflineDatabase databaseManager = new OfflineDatabase(session, this.databaseConfig);
            // The database stored on the device is tried first. Only if that fails is it fetched
            // from the web.
            if (!databaseManager.initDatabase()) {
                MDCLogger.log("Failed to initialize database", MDCLoggerLevel.MDCLOGGERLEVELERROR);
                databaseManager.initDatabaseFromWeb();
            }

            OfflineItemLookup offlineDataAccess = new OfflineItemLookup(databaseManager);
            // The previous engine's receiver is unregistered before the swap, so only one engine
            // stays registered.
            if (this.engine != null) {
                this.engine.unregisterReceiver();
            }
            // Any trip that was active is replaced without being finished or cancelled. Its stored
            // session is not marked finished, so it can still be resumed later by its identifier.
            this.engine = new ShoppingTripManager(offlineDataAccess, session, this.engineDelegate);
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            RemoteLogger.sharedInstance().setSession( null );
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #resumeShoppingTrip
     */
    public void resumeShoppingTrip(final String tripIdentifier, final MDCResumeShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCresumeShoppingTripStarted(identifier);

                try {
                    MDCReturnInformation result = MDCSelfscan.this.resumeShoppingTrip(tripIdentifier);
                    delegate.mDCresumeShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    delegate.mDCresumeShoppingTripFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #resumeShoppingTrip
     */
    public void resumeShoppingTrip(final String tripIdentifier, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.resumeShoppingTrip(tripIdentifier);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Sets a Shopping List as active to the active Shopping Trip.
     @param shoppingListId The ID of the targeted Shopping List.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public void setActiveShoppingList(int shoppingListId) throws MDCException
    {
        try {
            this.checkShoppingTripActive();
            this.engine.setActiveShoppingList(shoppingListId);
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     Asynchronous version of #setActiveShoppingList
     */
    public void setActiveShoppingList(final int shoppingListId, final MDCSetActiveShoppingListDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCsetActiveShoppingListStarted(identifier);

                try {
                    MDCSelfscan.this.setActiveShoppingList(shoppingListId);
                    delegate.mDCsetActiveShoppingListFinished(new ReturnInfo(), identifier);
                } catch (MDCException e) {
                    delegate.mDCsetActiveShoppingListFailed(new ReturnInfo(e), identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #setActiveShoppingList
     */
    public void setActiveShoppingList(final int shoppingListId, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCSelfscan.this.setActiveShoppingList(shoppingListId);
                    listener.onFinish(new ReturnInfo());
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     Sets the logger level.
     */
    public void setLoggerLevel(MDCLoggerLevel loggerLevel)
    {
        MDCLogger.setLoggerLevel(loggerLevel);
    }

    /**
     Sets whether an item has been fulfilled.
     @param shoppingListItemId The ID of the Shopping List Item to fulfill.
     @param isFulfilled True to indicate the item has been fulfilled, false otherwise.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public void setShoppingListItem(int shoppingListItemId, boolean isFulfilled) throws MDCException
    {
        try {
            this.checkShoppingTripActive();
            this.engine.setShoppingListItem(shoppingListItemId, isFulfilled);
        } catch (OfflineDatabaseException e) {
            MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }
    }

    /**
     Sets the password to encrypt storage files.
     @param password The password to encrypt storage files.
     */
    public void setStoragePassword(String password)
    {
        // Replaces the storage object. Later getStorage calls return the new instance.
        this.storage = new MDCPersistantStorage(password);
    }

    /**
     Initiates a new Shopping Trip.
     @param customerCardNumber The customer card number that will receive benefits of the transaction.
     @param storeIndentifier The POS store code.
     @param url The service URL.
     @param language The session's language.
     @return A result object containing information about the Shopping Trip and its event information.
     @throws MDCException in the event of an error.
     @synchronous
     */
    public MDCReturnInformation startShoppingTrip(String customerCardNumber, String storeIndentifier, String url, String language) throws MDCException
    {
        StartTripRequest request;

        MDCLogger.log("Getting engine version from server...", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
        // Errors from the version check are thrown from here before any trip request is sent. Its
        // boolean result is not used. Only the engineVersion it leaves behind steers the request
        // choice below.
        this.canConnectToService(url);

        if ((this.engineVersion == null) || (this.engineVersion.isLessThanVersionString("2.5.0.25"))) {
            request = new StartTripRequest(customerCardNumber, storeIndentifier, language);
        } else {
            request = new StartTripRequestWithSdkVersion(customerCardNumber, storeIndentifier, language, this.getSDKVersion(), "Android");
        }

        MDCReturnInformation result;

        try {
            ServerResponse response = request.go(url);

            // Hashtable refuses null values, so url and language must not be null here. A null
            // throws a NullPointerException, which none of the catches handles.
            Dictionary<String, String> responseParams = new Hashtable<String, String>();
            responseParams.put("SERVICE_URL", url);
            responseParams.put("LANGUAGE", language);

            LoginResponseHandler responseHandler = new LoginResponseHandler();
            ShoppingTripManager shoppingTripManager = responseHandler.handleResponse(response, responseParams);

            ShoppingTrip session = shoppingTripManager.getSession();

            OfflineDatabase databaseManager = new OfflineDatabase(session, this.databaseConfig);
            // The database must be set on the data access before the engine becomes active below.
            databaseManager.initDatabaseFromWeb(false);
            shoppingTripManager.getOfflineDataAccess().setDatabaseManager(databaseManager);

            // The new engine replaces the old one only after login and database setup have
            // succeeded. A failure above leaves the previous trip, if any, active. Until this
            // assignment, databaseConfig still answers from the previous engine.
            if (this.engine != null) {
                this.engine.unregisterReceiver();
            }
            this.engine = shoppingTripManager;
            this.engine.setDelegate(this.engineDelegate);

            result = new ReturnInfo();
            ((ReturnInfo) result).setShoppingTripInfo(shoppingTripManager.getSession());
            ((ReturnInfo) result).setEventInfo(response.getEventInformation(session.getSessionId()));
        } catch (MDCErrorException e) {
            MDCLogger.log(e.getMessage() + " Error code: " + e.getErrorCode(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
            // The remote logger session is cleared on failure, whether or not a previous trip is
            // still active.
            RemoteLogger.sharedInstance().setSession( null );
            throw new MDCException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     Asynchronous version of #startShoppingTrip
     */
    public void startShoppingTrip(final String customerCardNumber, final String storeIndentifier, final String url, final String language, final String geoLocation, final MDCStartShoppingTripDelegate delegate, final String identifier)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                delegate.mDCstartShoppingTripStarted(identifier);

                try {
                    ReturnInfo result = (ReturnInfo) MDCSelfscan.this.startShoppingTrip(customerCardNumber, storeIndentifier, url, language);
                    delegate.mDCstartShoppingTripFinished(result, identifier);
                } catch (MDCException e) {
                    ReturnInfo result = new ReturnInfo();
                    result.setException(e);
                    delegate.mDCstartShoppingTripFailed(result, identifier);
                }
            }
        });
        thread.start();
    }

    /**
     Asynchronous version of #startShoppingTrip
     */
    public void startShoppingTrip(final String customerCardNumber, final String storeIndentifier, final String url, final String language, final MDCOnFinishListener listener)
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try {
                    MDCReturnInformation result = MDCSelfscan.this.startShoppingTrip(customerCardNumber, storeIndentifier, url, language);
                    listener.onFinish(result);
                } catch (MDCException e) {
                    listener.onFinish(new ReturnInfo(e));
                }
            }
        });
        thread.start();
    }

    /**
     * Removes all stored offline databases from the application's files directory.
     */
    public void deleteOfflineDatabases()
    {
        // The active trip's database is removed through the engine first. Then every matching file
        // in the files directory is removed, whichever trip it belongs to.
        if ( this.hasActiveShoppingTrip() ) {
            this.engine.deleteOfflineDatabase();
        }

        // Delete all offline databases on the phone storage system
        File filesDir = this.getApplication().getFilesDir();
        if (filesDir.exists() && filesDir.isDirectory()) {
            for (File child : filesDir.listFiles()) {
                // For example, "OfflineData_12.db3" is deleted, while "OfflineData_12.db3-journal"
                // and "Other.db3" are kept.
                if (child.isFile() && child.getName().startsWith("OfflineData") && child.getName().endsWith(".db3")) {
                    MDCLogger.log("Deleting file " + child.getPath(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                    child.delete();
                }
            }
        }
    }

    /**
     * Returns true if an offline database is available to access for the active Shopping Trip. False otherwise
     */
    public boolean isOfflineDatabaseAvailable()
    {
        if ( this.hasActiveShoppingTrip() ) {
            // False whenever no trip is active.
            return this.engine.getOfflineDataAccess().isDatabaseAvailable();
        }
        return false;
    }

}
