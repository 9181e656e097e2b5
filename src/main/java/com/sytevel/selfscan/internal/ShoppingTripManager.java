/*
 * Runs one self-scan shopping trip: it adds and removes scanned items, finishes the trip at a
 * till, and reads coupons, item info, totals and shopping lists. Adds and removes go to the web
 * service while the session is synchronized. Otherwise they are applied to ShoppingItemStore,
 * TotalsStore and SessionStore, and the session is marked unsynchronized. The connectivity
 * receiver calls sendSyncRequest, which uploads every stored item on a background thread and marks
 * the session synchronized again. Parameters applied in the constructor choose between the
 * lookup-based legacy barcode parser and FormatRegistry formats, and that choice drives item
 * lookup, local adds and finishing. The activeRequest field blocks a second add or remove while a
 * call is running.
 */
package com.sytevel.selfscan.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;
import com.sytevel.selfscan.models.MDCBarcodeType;
import com.sytevel.selfscan.models.MDCInformationType;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCReturnInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;
import com.sytevel.selfscan.models.MDCShoppingListInformation;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;
import com.sytevel.selfscan.util.MDCStringExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ShoppingTripManager {

    /**
     * Callback supplied by the application; finish(int) consults it to choose between the plain
     * finish request and the variant that asks for support with unscanned items.
     */
    public interface ShoppingTripDelegate
    {
		public boolean requestForSupportUnscannedItems();
		public Version getEngineVersion();
    }
    
    /**
     * May stay null; finish(int) checks for null before using it, so a trip can finish without a
     * delegate.
     */
    private ShoppingTripDelegate delegate = null;
    /**
     * Set once in the constructor, either from the given trip or from the lookup's session; most
     * methods dereference it directly, so it must be non-null before they are called.
     */
    private ShoppingTrip session = null;
    /**
     * Supplies offline item data and the database-available flag that decides whether adds go to
     * the server or to the local stores.
     */
    private OfflineItemLookup offlineItemLookup = null;
    /**
     * When true, removeItem skips the server; addItem skips it only if an offline database is also
     * available, and otherwise still calls the server.
     */
    private boolean simulateOfflineMode = false;
    /**
     * Starts true and switches to false in applyParameters as soon as any non-empty DEFINITIONS
     * parameter registers a barcode format.
     */
    private boolean useLegacyBarcodeParser = true;
    /**
     * Default true and overridden by the TRIMLEADINGZEROES parameter; createItemInfoFromBarcode
     * ORs it with the format's own trim flag, so either one can turn trimming on.
     */
    private boolean trimLeadingZeroes = true;
    /**
     * Non-null only while addItem or removeItem waits on the server; checkNoActiveRequest rejects
     * new adds and removes during that time, and each call clears it in a finally block.
     */
    private WebServiceRequest<ServerResponse> activeRequest = null;
    /**
     * Null until the first call of isEOTBarcodeDefinitionAvailable under the new parser, and never
     * recomputed after that within this manager.
     */
    private Boolean eotDefinitionCache;
    /**
     * Set only from the USEENCRYPTEDDATABASE parameter; any value other than TRUE, ignoring case,
     * leaves it false.
     */
    private boolean useEncryptedDatabase = false;
    /**
     * Keeps sync uploads from overlapping: sendSyncRequest sets it before starting its thread, and
     * the thread clears it on every exit path.
     */
    private boolean syncRequested = false;
    /**
     * Item info of the most recently added item. addItem uses it to reject a markdown liquidation
     * barcode that has no ordinary item in front of it.
     */
    private ScannedItem lastScannedItem = null;

    public boolean getUseEncryptedDatabase() {
        return useEncryptedDatabase;
    }
    
    public void setOfflineDataAccess(OfflineItemLookup offlineItemLookup) {
        this.offlineItemLookup = offlineItemLookup;
    }

    /**
     * Passes a null trip, so the constructor takes the session from
     * offlineItemLookup.getSession().
     */
    public ShoppingTripManager(OfflineItemLookup offlineItemLookup, ShoppingTripDelegate delegate) {
    	this(offlineItemLookup, null, delegate);
    }
    
    /**
     * Passes a null lookup, so shoppingTrip must be non-null; with a null trip the constructor
     * would ask the null lookup for its session.
     */
    public ShoppingTripManager(ShoppingTrip shoppingTrip, ShoppingTripDelegate delegate) {
    	this(null, shoppingTrip, delegate);
    }
    
    public ShoppingTripManager(OfflineItemLookup offlineItemLookup, ShoppingTrip shoppingTrip, ShoppingTripDelegate delegate) {
        this.offlineItemLookup = offlineItemLookup;
        this.delegate = delegate;
        // An explicitly given trip takes precedence over the lookup's session.
        if (null != shoppingTrip)
        	session = shoppingTrip;
        else
        	session = offlineItemLookup.getSession();

        // Parameters are applied only when some exist. Without them the legacy parser stays
        // selected and the formats already in FormatRegistry are not cleared.
        if (null != session && session.getParameters().size() > 0) {
            applyParameters(session.getParameters());
        }

        MDCLogger.log("Using barcode parser: " + (useLegacyBarcodeParser ? "Legacy RegEx Barcode Parser" : "MDC Barcode Parser"), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

        // The receiver hears three actions, but onReceive reacts only to the connectivity action
        // and the foreground action; the custom event action is registered but ignored there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MDC_CUSTOM_EVENT");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.mdc-international.APPLICATION_DID_ENTER_FOREGROUND");
        // Registers with the application context; the SDK unregisters it when the trip ends.
        MDCSelfscan.sharedInstance().getApplication().registerReceiver(connectivityReceiver, intentFilter);

        // Runs after applyParameters because getOfflineItemInfo depends on which parser was
        // chosen; the result is null when no offline database is available.
        lastScannedItem = loadLastScannedItem();
    }

    /**
     * Adds a new item to the shopping trip.
     *
     * @param barcode The actual barcode or plu hnt that was scanned.
     * @param quantity The quantity of items to add.
     * @param linkedBarcode The barcode of a linked item, or null.
     * @return The result containing the added shopping item.
     * @throws MDCErrorException
     */
    public ShoppingTripResult addItem(String barcode, int quantity, String linkedBarcode) throws MDCErrorException {
        // Returns a result with no shopping item when the server answers with a web-service error.
        // Offline validation failures and a request that is already active come out as
        // MDCErrorException carrying the original error code.
        ShoppingTripResult result = new ShoppingTripResult();
        ShoppingItem shoppingItem = null;
        try {
            // Check whether we're waiting on a webservice call
            checkNoActiveRequest();

            // Returns null when there is no offline database, so the unique and liquidation checks
            // below are skipped in that case; otherwise it throws for unknown, disallowed or
            // over-quantity items.
            ScannedItem offlineItem = validateOfflineItem(barcode, quantity, linkedBarcode);
            
            // don't allow adding a unique item more than once
            if((offlineItem != null) && offlineItem.isUnique() && (ShoppingItemStore.getNumberOfShoppingItems(getSession().getSessionId(), barcode) > 0)){
                // The stored count of items with this exact barcode in the session, so a second
                // scan of a unique item is refused before any server call is made.
                MDCLogger.log("Unique item was already added", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                throw new MDCErrorException("Unique item already added", MDCErrorCode.SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR);
            }

            //A markdown liquidation barcode may only follow an item that is not a liquidation barcode
            if ((offlineItem != null) && offlineItemLookup.isDatabaseAvailable() && (lastScannedItem == null)) {
                // Retries the load when the cached item is null, for example when the database
                // became available after construction.
                lastScannedItem = loadLastScannedItem();
            }
            // Example: a markdown liquidation barcode scanned as the first item, or right after an
            // item whose type is Liquidation, is refused. After an ordinary item it is accepted.
            if ((offlineItem != null) && offlineItem.isMarkdownLiquidationBarcode() && (lastScannedItem == null || lastScannedItem.getBarcodeType() == MDCBarcodeType.MDCBarcodeTypeLiquidation)) {
                throw new MDCErrorException("Adding a markdown liquidation barcode is not allowed (previous item is empty or a liquidation barcode)", MDCErrorCode.SELFSCAN_MARKDOWN_LIQUIDATION_NOT_ALLOWED_ERROR);
            }
            
            // The server path runs when the session is synchronized or when there is no offline
            // database to fall back on. An unsynchronized session that has a database adds locally
            // and waits for the next sync.
            if( getSession().isSynchronized() || !offlineItemLookup.isDatabaseAvailable() ){
                String linkedGuid;
                // A fresh GUID per add identifies this scan to the server. The linked GUID is
                // generated only when a linked barcode is given, and is empty otherwise.
                String scanIndex = GuidGenerator.getGUID();
                if(linkedBarcode != null){
                    linkedGuid = GuidGenerator.getGUID();
                }
                else{ linkedGuid = ""; }

                // Simulated offline mode is honoured only with a database available; without one
                // the item still goes to the server.
                if(simulateOfflineMode() && offlineItemLookup.isDatabaseAvailable()){
                    MDCLogger.log("We're in offline mode. Adding item offline.", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                }
                else{
                    //First try to add the item to the server
                    activeRequest = new AddItemRequest(session.getSessionId(), scanIndex, barcode, quantity, linkedGuid, linkedBarcode);
                    ServerResponse serverResponse = null;
                    try {
                        // The call is synchronous and returns the parsed response, so
                        // activeRequest stays set for the whole round trip.
                        serverResponse = activeRequest.go(getSession().getServiceUrl());

                        // The session id reaches the handlers through this dictionary. Ticket
                        // items and totals are stored first, and the shopping-item handler then
                        // yields the item that is returned.
                        Dictionary<String, String> parameters = new Hashtable<String, String>();
                        parameters.put("SESSION_ID", session.getSessionId());
                        new TicketItemsResponseHandler().handleResponse(serverResponse, parameters);
                        new TotalsResponseHandler().handleResponse(serverResponse, parameters);
                        shoppingItem = new ShoppingItemResponseHandler().handleResponse(serverResponse, parameters);
                        result.setEventInfo(serverResponse.getEventInformation(session.getSessionId()));
                    } catch (MDCErrorException e) {
                    	// The server rejected the item, so the method returns a result with no
                    	// shopping item and does not fall back to offline. The finally below clears
                    	// activeRequest on every exit path, or later calls would fail with the
                    	// request-active error.
                    	if( e.getErrorCode() == MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR ){
                            MDCLogger.log("Could not add item. Error: " + e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                            if(serverResponse != null){
                                result.setEventInfo(serverResponse.getEventInformation(session.getSessionId()));
                            }
                            // return early due to negative response
                            return result;
                    	}
                    	else if( e.getErrorCode() == MDCErrorCode.SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR ){
                            // Rethrown as a new exception with the same code, so the caller sees
                            // the duplicate-unique error and no offline add is attempted.
                            MDCLogger.log("Unique item was already added", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                            throw new MDCErrorException("Unique item already added", MDCErrorCode.SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR);
                    	}
                    	else if( !offlineItemLookup.isDatabaseAvailable() ){
                            // With no offline database there is nowhere to fall back, so the
                            // server's message and code are passed on to the caller.
                            throw new MDCErrorException(e.getMessage(), e.getErrorCode());
                    	}
                    	else{
                    	    // if there is an offline database, this error should be handled
                            MDCLogger.log("Could not add item online, trying to add it offline. Error: " + e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                    	}
                    } finally {
                        // The web service call is over, whatever the offline fallback does next.
                        activeRequest = null;
                    }
                }
                
                //If we dont have any changes we probably are offline so add the item offline.
                if(shoppingItem == null){
                    // Reached in simulated offline mode, after a server error that allows offline
                    // fallback, or when the response produced no shopping item.
                    shoppingItem = addShoppingItem(barcode, quantity, linkedBarcode);
                }

                if(shoppingItem != null){
                    // The shopping list and lastScannedItem are updated only when an item was
                    // actually added, so a failed add leaves both unchanged.
                    adjustShoppingListQuantity(barcode, quantity);
                    lastScannedItem = offlineItem;
                }

                result.setShoppingItem(shoppingItem);
            } else {
                // The session is unsynchronized and a database exists, so the item is stored
                // locally only; the next sync uploads it to the server.
                shoppingItem = addShoppingItem(barcode, quantity, linkedBarcode);

                adjustShoppingListQuantity(barcode, quantity);

                result.setShoppingItem(shoppingItem);
                lastScannedItem = offlineItem;
            }
        } catch (OfflineDatabaseException e) {
            throw new MDCErrorException(e.getMessage(), e.getErrorCode());
        }
        return result;
    }

    /**
     * Marks the session unsynchronized before touching the stores, so an item stored here is
     * uploaded by the next sync even if a later step throws. It then builds the item and any
     * linked item, adds their values to the local totals, and saves both items.
     */
    private ShoppingItem addShoppingItem(String barcode, int quantity, String linkedBarcode) throws MDCErrorException {
        //Mark shopping trip unsynchronized before adding offline shoppingitem to database.
        SessionStore.updateSession(getSession().setIsSynchronizedBuilder(false));
    	
		ArrayList<ShoppingItem> shoppingItemArray = new ArrayList<ShoppingItem>();

		//First add the item itself.
        ShoppingItem shoppingItem = null;
        // The legacy parser builds the item from the raw barcode through the lookup. The new
        // parser builds it from the ScannedItem produced by getOfflineItemInfo under the current
        // session id.
        if(useLegacyBarcodeParser) {
    		shoppingItem = new ShoppingItem(barcode, quantity, offlineItemLookup);
        }
        else {
        	ScannedItem scannedItem = getOfflineItemInfo(barcode);
            shoppingItem = new ShoppingItem(scannedItem, quantity, getSession().getSessionId());
        }

		//Then add link, if any.
        if (linkedBarcode == null) {
			shoppingItemArray.add(shoppingItem);
		}
		else{
			ShoppingItem linkedShoppingItem = null;
			if(useLegacyBarcodeParser) {
				// The linked item is always created with quantity 1.
				linkedShoppingItem = new ShoppingItem(linkedBarcode, 1, offlineItemLookup);
			}
			else {
            	ScannedItem scannedItem = getOfflineItemInfo(linkedBarcode);
				linkedShoppingItem = new ShoppingItem(scannedItem, 1, getSession().getSessionId());
			}
			// The main item records the linked item's GUID, and both are saved together so the
			// link resolves in the store.
			shoppingItem.setLinkedGUID(linkedShoppingItem.getGUID());
			shoppingItemArray.add(shoppingItem);
			shoppingItemArray.add(linkedShoppingItem);
		}
		
		// Get local totals
		Totals totals = TotalsStore.getTotals(getSession().getSessionId());

		// Manually change the totals
		for (ShoppingItem item : shoppingItemArray) {
			// Update totals
			totals.setDiscount(totals.getDiscount() + item.getDiscount() * quantity);
			// Discount, points and subtotal each grow by the per-item value times the scanned
			// quantity; for example, price 150 and discount 20 with quantity 3 add 450 to the
			// subtotal and 60 to the discount.
			totals.setPoints(totals.getPoints() + item.getPoints() * quantity);
			totals.setSubTotal(totals.getSubTotal() + item.getPrice() * quantity);
            // Only visible items raise the item count, so hidden or virtual items change money
            // totals but not the count.
            if(item.isVisible()){
                totals.setItemCount(totals.getItemCount() + item.getQuantity());
            }
		}

		// Update local totals
		TotalsStore.replaceTotals(totals);

		// Add items to store
		ShoppingItemStore.setShoppingItems(shoppingItemArray, getSession().getSessionId(), false);
		
		// Returns the main item even when a linked item was stored with it.
		return shoppingItem;
	}

	/**
	 * Throws the checked offline exception type so that addItem and removeItem convert it, in
	 * their outer catch, into MDCErrorException with the same code.
	 */
	private void checkNoActiveRequest() throws OfflineDatabaseException {
		// Check whether we're waiting on a webservice call
		if (activeRequest != null) {
			throw new OfflineDatabaseException("There's an active webservice request", MDCErrorCode.SELFSCAN_WEB_SERVICE_REQUEST_ACTIVE_ERROR);
		}
	}

	/**
	 * Without a database it returns null and checks nothing. Otherwise it returns the item info,
	 * or throws for an unknown item, an item not allowed for scanning, a quantity above the
	 * multipack size, or an unknown linked barcode.
	 */
	private ScannedItem validateOfflineItem(String barcode, int quantity, String linkedBarcode)
			throws OfflineDatabaseException {

		ScannedItem offlineItem = null;
		if (!offlineItemLookup.isDatabaseAvailable()) {
			return offlineItem;
        }

        try {
			// Any lookup error is reported as item-not-found, with the lookup's message kept in
			// the text.
			offlineItem = getOfflineItemInfo(barcode);
		} catch (MDCErrorException e) {
			throw new OfflineDatabaseException("Could not find ItemInformation for the barcode " + barcode + ". Error: " + e.getMessage(),
					MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR);
		}

		if (offlineItem == null) {
			throw new OfflineDatabaseException("Barcode does not exist in offline database.",
					MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR);
		}

		// Check if the item is allowed for scanning
		if (!offlineItem.isAllowed()) {
			throw new OfflineDatabaseException("Item not allowed for scanning.", MDCErrorCode.SELFSCAN_ITEM_NOT_ALLOWED_ERROR);
		}

		// Check if the quantity exceeds the max size of the multipack
		if (offlineItem.getMaxMultiPackCount() > 0) {
			if (quantity > offlineItem.getMaxMultiPackCount()) {
				throw new OfflineDatabaseException("Quantity exceeds the the count of the multipack.",
						MDCErrorCode.SELFSCAN_QUANTITY_EXCEEDS_MULTIPACK_COUNT_ERROR);
			}
		}

		// Check if the linked barcode exist in the database
		if (!MDCStringExtensions.isNullOrEmpty(linkedBarcode)) {
			try {
				ScannedItem linkedItem = getOfflineItemInfo(linkedBarcode);
				if (linkedItem == null) {
					throw new OfflineDatabaseException("Linked barcode does not exist in database.",
							MDCErrorCode.SELFSCAN_LINKED_ITEM_NOT_FOUND_ERROR);
				}
			} catch (MDCErrorException e) {
				throw new OfflineDatabaseException("Could not get offline item info for barcode " + barcode + ". Error: " + e.getMessage(),
						MDCErrorCode.SELFSCAN_LINKED_ITEM_NOT_FOUND_ERROR);
			}
		}
		
		return offlineItem;
	}

    /**
     * removeLinkedItem does not affect validation.
     */
    private void validateRemoveItem(String scanIndex, int quantity, boolean removeLinkedItem) throws OfflineDatabaseException {
        // Looks the item up by its GUID, which removeItem calls scanIndex. It refuses a missing
        // item or a quantity above the stored quantity; removing exactly the stored quantity
        // passes, while stored 2 and remove 3 is refused.
        MDCShoppingItem shoppingitem = null;
        try {
            shoppingitem = ShoppingItemStore.getShoppingItemWithGUID(scanIndex, getSession().getSessionId());
        }
        catch (MDCErrorException e) {
            throw new OfflineDatabaseException("Could not get ShoppingItem for the scanIndex " + scanIndex + ". Error: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR);
        }

        // Check if the item exist in the database
        if(shoppingitem == null){
            throw new OfflineDatabaseException("Item does not exist in shopping database.", MDCErrorCode.SELFSCAN_ITEM_NOT_FOUND_ERROR);
        }

        if(quantity > shoppingitem.getQuantity()) {
            throw new OfflineDatabaseException("Quantity exceeds the the count of the item.", MDCErrorCode.SELFSCAN_QUANTITY_EXCEEDS_ITEM_COUNT_ERROR);
        }
    }

	/**
	 * Requires a synchronized session, so local changes must reach the server through a sync
	 * before the trip can finish.
	 */
	public ShoppingTripResult finish(int posNumber) throws MDCErrorException {
		if (!getSession().isSynchronized()) {
			throw new MDCErrorException("Shopping trip out-of-sync with the session on the server.", MDCErrorCode.SELFSCAN_SYNCHRONIZATION_ERROR);
		}
		ServerResponse serverResponse = null;

        FinishRequest finishRequest;

        // The support variant needs a delegate that asks for it and reports an engine version that
        // is not below the threshold; a missing version falls back to the plain request.
        if(delegate != null && delegate.requestForSupportUnscannedItems() && delegate.getEngineVersion() != null && !delegate.getEngineVersion().isLessThanVersionString("2.5.1.3"))
        {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put(ShoppingCart.PARAMETER_REQUEST_FOR_SUPPORT_UNSCANNED_ITEMS, ShoppingCart.TRUE_VALUE);

            ShoppingCart cart = new ShoppingCart(parameters);

            finishRequest = new FinishWithSupportRequest(posNumber, getSession().getSessionId(), cart);
        }
        else
        {
            finishRequest = new FinishRequest(posNumber, getSession().getSessionId());
        }

        // The session is marked finished only after the request returns without throwing; a failed
        // request leaves the trip open.
        serverResponse = finishRequest.go(getSession().getServiceUrl());
		SessionStore.updateSession(getSession().setIsFinishedBuilder(true));

		// A rescan is needed only when the RESCANMESSAGE parameter equals TRUE, ignoring case; a
		// missing parameter means no rescan.
		String reScanned = serverResponse.getParameterInformation().get("RESCANMESSAGE");

        ShoppingTripResult result = new ShoppingTripResult();
        result.setRescanNeeded(reScanned != null && reScanned.equalsIgnoreCase("TRUE"));
        result.setEventInfo(serverResponse.getEventInformation(session.getSessionId()));
        return result;
	}

    /**
     * Ends the shopping trip and tells the server we are done scanning.
     * @param eotBarcode the barcode to end with.
     * @return The server response.
	 * @throws MDCErrorException
	 */
	public ShoppingTripResult finish(String eotBarcode) throws MDCErrorException {
        // -1 marks an unresolved number. The legacy parser asks the lookup, while the new parser
        // needs the barcode to parse as a positional format.
        int posNumber = -1;
        if(useLegacyBarcodeParser) {
        	posNumber = offlineItemLookup.getPosNumber(eotBarcode);
        }
        else {
            Barcode parsedBarcode = FormatRegistry.sharedInstance().parse(eotBarcode);
            if (parsedBarcode != null && parsedBarcode instanceof PositionalBarcode) {
                PositionalBarcode barcode = (PositionalBarcode)parsedBarcode;
                posNumber = barcode.getPosNumber();
            }
        }

		// Any negative number, such as a barcode that matches no positional format, is reported as
		// an invalid end-of-ticket barcode before any server call.
		if (posNumber < 0) {
			throw new MDCErrorException("Invalid end of ticket barcode.", MDCErrorCode.SELFSCAN_INVALID_EOT_BARCODE);
		}

		return finish(posNumber);
	}

    /**
     * Gets a list of all the coupons in the current shopping trip.
     *
     * @return List of all the coupons.
     * @throws MDCErrorException
     *             the mDC error exception
     */
	public ArrayList<MDCMediaInformation> getCoupons() throws MDCErrorException {
        // Always asks the server; coupons are not read from any local store.
        CouponsRequest couponsRequest = new CouponsRequest(session.getSessionId());
        return couponsRequest.go(getSession().getServiceUrl());
    }

	/**
	 * Gets the item info for a specified unique identifier.
	 * @param guid A unique identifier that is used to find the item.
	 * @return Item info in the form of an MDCShoppingItem object.
     * @throws MDCErrorException
	 */
	public MDCShoppingItem getItem(String guid) throws MDCErrorException {
        // Reads only the local store, so items added offline are visible here before a sync.
        return ShoppingItemStore.getShoppingItemWithGUID(guid, getSession().getSessionId());
	}

        /**
         * Gets the latest item info as {@link ShoppingTripResult} for a specified Barcode.
         * @param barcode A barcode.
         * @return {@link ShoppingTripResult}
         * @throws MDCErrorException
         */
    public ShoppingTripResult getItemInfo(String barcode) throws MDCErrorException {
        ScannedItem infoResponse;

        // Always a server call with no offline fallback; a failure reaches the caller as
        // MDCErrorException.
        ItemInfoRequest itemInfoRequest = new ItemInfoRequest(session.getSessionId(), barcode);
        infoResponse = itemInfoRequest.go(getSession().getServiceUrl());
        ShoppingTripResult result = new ShoppingTripResult();
        result.setItem(infoResponse);

        return result;

    }

    /**
     * Gets the items from the shopping trip.
     *
     * @return A list of all the shopping items.
     * @throws MDCErrorException
     */
    public ArrayList<MDCShoppingItem> getItems() throws MDCErrorException {
        // Reads the local store only; no server call is made here.
        return ShoppingItemStore.getShoppingItems(getSession().getSessionId());
    }
    
    /**
     * Gets the items of a shopping list.
     *
     * @return A list of the shopping list items, or null if the list is not part of the session.
     * @throws MDCErrorException
     */
    public ArrayList<MDCShoppingListItemInformation> getItemsFromShoppingList(int listId) throws MDCErrorException {
        // Null, not empty, when the list id is not one of the session's lists.
        ArrayList<MDCShoppingListItemInformation> items = null;
        
    	if(containsShoppingList(listId)) {
	        items = ShoppingListStore.getShoppingListItems(listId);
	        
	        // An empty local cache is treated as not yet loaded, and the server's list is returned
	        // in its place.
	        if(items.size() <= 0) {
	        	//Items could not be found in the database
	            ShoppingListItemsRequest request = new ShoppingListItemsRequest(session.getSessionId(), listId);
	            items = request.go(getSession().getServiceUrl());
	        }
    	}

        return items;
    }

    /**
     * Gets the application's OfflineItemLookup implementation.
     * @return The application's implementation of an OfflineItemLookup.
     */
    public OfflineItemLookup getOfflineDataAccess(){
        return offlineItemLookup;
    }
    
    /**
     * Gets metadata information for a specified barcode.
     *
     * @param barcode The barcode of the item to find metadata for.
     * @return The item info, or null if it could not be found.
     */
    public ScannedItem getOfflineItemInfo(String barcode) throws MDCErrorException {
        // The legacy parser delegates to the lookup. Under the new parser, positional barcodes
        // become end-of-ticket items without a database lookup, other formats are resolved by
        // createItemInfoFromBarcode, and a barcode that fails to parse yields null.
        ScannedItem item = null;
        if(useLegacyBarcodeParser) {
            item = offlineItemLookup.getOfflineItemInfo(barcode);
        }
        else {
        	Barcode parsedBarcode = FormatRegistry.sharedInstance().parse(barcode);
        	if (parsedBarcode != null) {
        		if (parsedBarcode instanceof PositionalBarcode) {
            		item = getItemInfoWithEOTBarcode(parsedBarcode);
            	}
        		else {
                    item = createItemInfoFromBarcode(parsedBarcode);
            	}
        	}
        }

        return item;
    }
    
	/**
	 * Returns null for a non-positional barcode; the item carries only the original barcode and
	 * the end-of-ticket type, with no price data.
	 */
	public ScannedItem getItemInfoWithEOTBarcode(Barcode barcode) {
		ScannedItem item = null;
		if (barcode instanceof PositionalBarcode) {
			item = new ScannedItem();
			item.setBarcode(barcode.getOriginalBarcode());
			item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeEndOfTicket);
		}
		return item;
	}

	/**
	 * Builds item info from a parsed barcode by looking up its cleaned referrer, then overrides
	 * type, price and visibility from the barcode's attributes. It returns null when the lookup
	 * finds nothing.
	 */
	private ScannedItem createItemInfoFromBarcode(Barcode barcode) throws MDCErrorException {
		String cleanReferrer = barcode.getOriginalReferrer();
		// The local variable shadows the field, so trimming applies when either the manager flag
		// or the format's trim flag is set.
		boolean trimLeadingZeroes = this.trimLeadingZeroes
				|| (barcode.getFormat() != null && barcode.getFormat().getTrimReferrer());
		if (trimLeadingZeroes && cleanReferrer != null) {
			// Removes leading zeros but leaves at least one character: "000123" becomes "123" and
			// "000" becomes "0".
			cleanReferrer = cleanReferrer.replaceFirst("^0+(?!$)", "");
		}
		// The PLU code is always trimmed, whatever the flag, and becomes "0" when there is no
		// referrer; it is used only to spot a markdown liquidation barcode.
		String pluCode = cleanReferrer != null ? cleanReferrer.replaceFirst("^0+(?!$)", "") : "0";

		ScannedItem item;
		boolean markdownLiquidationBarcode = false;
		// A liquidation barcode whose referrer is all zeros becomes a synthetic allowed item
		// without a database lookup, and is flagged as a markdown liquidation.
		if ((barcode instanceof LiquidationBarcode) && pluCode.equals("0")) {
			item = new ScannedItem();
			item.setIsAllowed(true);
			item.setIsMarkdownLiquidationBarcode(true);
			markdownLiquidationBarcode = true;
		}
		else {
			// The lookup uses the referrer, trimmed only if trimming is on; a null result means
			// the item is unknown, and callers report it as not found.
			item = offlineItemLookup.getItem(cleanReferrer);
			if (item == null) {
				return null;
			}
		}

		// The type starts as default and later branches overwrite it in order: quantity, then
		// price or unique price, then liquidation, then virtual item, with the last matching one
		// winning.
		item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeDefault);
		if (barcode instanceof UnknownBarcode) {
			item.setBarcode(barcode.getOriginalBarcode());
			item.setIsVisible(((UnknownBarcode)barcode).getVisible());
			item.setIsUnique(((UnknownBarcode)barcode).getUnique());
			item.setAllowMultiply(((UnknownBarcode)barcode).getAllowDuplication());

			// Example: an inner quantity of 4 on an item with price 125 gives price 500, and the
			// description gets " (4)" appended.
			int quantity = 1;
			if (((UnknownBarcode) barcode).getInnerQuantity() != null) {
				quantity = ((UnknownBarcode) barcode).getInnerQuantity();
				item.setItemDescription(item.getItemDescription() + " (" + quantity + ")");
				item.setUnitPrice(item.getUnitPrice() * quantity);
				item.setPrice(item.getPrice() * quantity);
				item.setDiscount(item.getDiscount() * quantity);
				item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeQuantity);
			}

			// An embedded price replaces the looked-up one and is multiplied by the inner
			// quantity, so 299 with quantity 2 sets both price and unit price to 598.
			if (((UnknownBarcode) barcode).getPrice() != null) {
				item.setPrice(((UnknownBarcode) barcode).getPrice().intValue() * quantity);
				item.setUnitPrice(((UnknownBarcode) barcode).getPrice().intValue() * quantity);

				if (((UnknownBarcode)barcode).getUnique()) {
					item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypePriceUnique);
				}
				else {
					item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypePrice);
				}
			}

			// Liquidation items can never be multiplied, whatever the barcode's duplication flag
			// says.
			if (barcode instanceof LiquidationBarcode) {
				item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeLiquidation);
				item.setAllowMultiply(false);

				int referrerDiscount = ((LiquidationBarcode) barcode).getLiquidationValue().intValue();

				// Type 1 is a percentage: unit price 500 with value 30 gives discount 150 and
				// price 350. Type 2 is a fixed price: value 199 gives price 199 and discount 301.
				// Any other type leaves price and discount as they are.
				switch (((LiquidationBarcode) barcode).getLiquidationType()) {
					case 1:
						// Discount percent liquidation (override the REFERRER
						// default)
						item.setDiscount((int) (item.getUnitPrice() * (referrerDiscount / 100f)));
						item.setPrice(item.getUnitPrice() - item.getDiscount());
						break;
					case 2:
						// Treat as a fixed price liquidation
						item.setPrice(referrerDiscount);
						item.setDiscount(item.getUnitPrice() - item.getPrice());
						break;
				}
			}

			// An invisible barcode becomes a virtual item, and its item message, if it has one, is
			// attached as additional information.
			if (!((UnknownBarcode)barcode).getVisible()) {
				item.setBarcodeType(MDCBarcodeType.MDCBarcodeTypeVirtualItem);
				if (((UnknownBarcode)barcode).getItemMessage() != null) {
					// add item message to item info
					MediaItem info = new MediaItem();
					info.setInformationType(MDCInformationType.MDCInformationTypeItemMessage);
					int itemMessageId = ((UnknownBarcode)barcode).getItemMessage();
					String itemMessage = ItemMessageStore.getItemMessage(getSession().getSessionId(), itemMessageId);
					// When the store has no text for the id, a placeholder key is used instead; id
					// 7 gives "lidItemMessage007".
					itemMessage = itemMessage != null ? itemMessage : String.format("lidItemMessage%03d", itemMessageId);
					info.setText(itemMessage);
					ArrayList<MDCMediaInformation> additionalInformation = new ArrayList<MDCMediaInformation>();
					additionalInformation.add(info);
					item.setAdditionalInformation(additionalInformation);
				}
			}

			// Applied after the barcode's own visibility, so a markdown liquidation item is always
			// hidden and never raises the item count in addShoppingItem.
			if (markdownLiquidationBarcode) {
				item.setIsVisible(false);
			}
		}
		return item;
	}
    
    /**
     * Get remaining item count from a shopping list
     * @param listId
     *              the id of the shopping list
     * @return amount of items left from the shopping list
     * @throws MDCErrorException
     */
    public int getRemainingItemCountFromShoppingList(int listId) throws MDCErrorException {
    	// Returns 0 when the list is not part of the session. An empty cache triggers a server
    	// request, and the count is then read from ShoppingListStore.
    	int remaining = 0;
    	
    	if(containsShoppingList(listId)) {
    		if(ShoppingListStore.getNumberOfShoppingListItems(listId) == 0) {
    			// If no items have been cached, try caching
                ShoppingListItemsRequest request = new ShoppingListItemsRequest(session.getSessionId(), listId);
                request.go(getSession().getServiceUrl());
    		}
    		
    		remaining = ShoppingListStore.getUnfulfilledShoppingListItemCount(listId);
    	}
    	
    	return remaining;
    }

    /**
     * Gets the session of the shopping trip.
     * @return The session of the shopping trip.
     */
    public ShoppingTrip getSession() {
    	return session;
    }

	/**
	 * Get latest calculated totals.
	 * 
	 * @return The totals of the shopping trip.
     * @throws MDCErrorException
	 */
    public Totals getTotals() throws MDCErrorException {
    	return TotalsStore.getTotals(getSession().getSessionId());
    }

    /**
     * Changes the ShoppingTripManager's application delegate.
     * @param delegate The application's delegate.
     */
    public void setDelegate(ShoppingTripDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Always false under the legacy parser. Under the new parser the answer is computed once and
     * cached for this manager.
     */
    public boolean isEOTBarcodeDefinitionAvailable() {
    	boolean isEOTBarcodeDefAvailable = false;
        if (!useLegacyBarcodeParser) {
            if (eotDefinitionCache == null) {
                eotDefinitionCache = !FormatRegistry.sharedInstance().getFormats(PositionalBarcode.class).isEmpty();
            }
            isEOTBarcodeDefAvailable = eotDefinitionCache;
        }
        return isEOTBarcodeDefAvailable;
    }

    /**
     * A linear search of the session's lists by id; no server call is made.
     */
    private boolean containsShoppingList(int listId) {
    	boolean contains = false;

    	for(MDCShoppingListInformation list : session.getShoppingLists()) {
    		if(list.getListId() == listId) {
    			contains = true;
    			break;
    		}
    	}

    	return contains;
    }

    /**
     * Started when the connection changes or the app returns to the foreground, and syncs only
     * when the device has an active, connected network and the session is unsynchronized.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    (intent.getAction().equals("com.mdc-international.APPLICATION_DID_ENTER_FOREGROUND"))){
                // check if connected
                ConnectivityManager connectivityManager = (ConnectivityManager)MDCSelfscan.sharedInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no network at all, hence the
                // null check before isConnected.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.isConnected()){
                    // check if synced
                    if(!getSession().isSynchronized()){
                        sendSyncRequest();
                    }
                }
            }
        }
    };

    /**
     * Validates first, then removes through the server or locally. When no item comes back from
     * the server it builds the returned item from the stored copy, and finally reduces the active
     * shopping list.
     */
    public MDCReturnInformation removeItem(String scanIndex, int quantity, boolean removeLinkedItem) throws MDCErrorException {
        MDCShoppingItem shoppingItem = null;
        ShoppingTripResult result = new ShoppingTripResult();
        try {
            checkNoActiveRequest();

            // Validation ensures that storedItem below exists and holds at least the requested
            // quantity.
            validateRemoveItem(scanIndex, quantity, removeLinkedItem);

            // A copy read before any change; it becomes the returned item when no server item is
            // available.
            MDCShoppingItem storedItem = ShoppingItemStore.getShoppingItemWithGUID(scanIndex, getSession().getSessionId());

            // Unlike addItem, simulated offline mode here does not depend on a database, and an
            // unsynchronized session always removes locally.
            if( getSession().isSynchronized() ){
                if(simulateOfflineMode()){
                    MDCLogger.log("We're in offline mode. Removing item offline.", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                    reduceShoppingItem(scanIndex, quantity, removeLinkedItem);
                }
                else{
                    activeRequest = new RemoveItemRequest(getSession().getSessionId(), scanIndex, quantity, removeLinkedItem);
                    ServerResponse serverResponse = null;
                    try {
                        serverResponse = activeRequest.go(getSession().getServiceUrl());
                        Dictionary<String, String> parameters = new Hashtable<String, String>();
                        parameters.put("SESSION_ID", session.getSessionId());
                        new TicketItemsResponseHandler().handleResponse(serverResponse, parameters);
                        new TotalsResponseHandler().handleResponse(serverResponse, parameters);
                        shoppingItem = new ShoppingItemResponseHandler().handleResponse(serverResponse, parameters);
                        result.setEventInfo(serverResponse.getEventInformation(session.getSessionId()));
                        // Reloaded because the removed item may have been the last scanned one.
                        lastScannedItem = loadLastScannedItem();
                    } catch (Exception e) {
                        MDCLogger.log("Could not remove item online. Removing item offline.", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                        if(serverResponse != null){
                            result.setEventInfo(serverResponse.getEventInformation(session.getSessionId()));
                        }
                        reduceShoppingItem(scanIndex, quantity, removeLinkedItem);
                        lastScannedItem = loadLastScannedItem();
                    } finally {
                        // The web service call is over, whatever the offline removal does.
                        activeRequest = null;
                    }
                }
            } else {
                reduceShoppingItem(scanIndex, quantity, removeLinkedItem);
                lastScannedItem = loadLastScannedItem();
            }

            // Example: stored quantity 3 and a removal of 2 return the item with quantity 1; the
            // result is floored at 0.
            if(shoppingItem == null){
                ShoppingItem reducedItem = (ShoppingItem)storedItem;
                int newQuantity = storedItem.getQuantity() - quantity;
                reducedItem.setQuantity((newQuantity < 0) ? 0 : newQuantity);
                shoppingItem = reducedItem;
            }

            result.setShoppingItem((ShoppingItem)shoppingItem);

            // A negative quantity tells adjustShoppingListQuantity to reduce scanned quantities
            // instead of adding to them.
            adjustShoppingListQuantity(shoppingItem.getBarcode(), quantity * -1);
        } catch (OfflineDatabaseException e) {
            throw new MDCErrorException(e.getMessage(), e.getErrorCode());
        }

        return result;
    }

    /**
     * Marks the session unsynchronized before changing anything, so the change is uploaded by the
     * next sync; a missing item leaves the stores untouched.
     */
    private void reduceShoppingItem(String scanIndex, int quantity, boolean removeLinkedItem) throws MDCErrorException {
        //Mark shopping trip unsynchronized before removing offline shoppingitem in database.
        SessionStore.updateSession(getSession().setIsSynchronizedBuilder(false));

        ShoppingTrip session = getSession();
        ShoppingItem existingItem = (ShoppingItem)ShoppingItemStore.getShoppingItemWithGUID(scanIndex, session.getSessionId());

        if( existingItem != null ){
            Totals totals = TotalsStore.getTotals(session.getSessionId());
            ArrayList<ShoppingItem> changedItems = new ArrayList<ShoppingItem>();

            // The linked item is zeroed and its full values subtracted from the totals, with the
            // item count reduced by exactly 1.
            if(removeLinkedItem){
                // Delete linked item to remove connection in the database
                ShoppingItem linkedItem = (ShoppingItem)ShoppingItemStore.getShoppingItemWithGUID(existingItem.getLinkedGUID(), session.getSessionId());
                if(linkedItem != null){
                    // remove link from parent
                    existingItem.setLinkedGUID("");
                    // modify quantity of Link
                    linkedItem.setQuantity(0);
                    changedItems.add(linkedItem);
                    // update totals
                    totals.setDiscount(totals.getDiscount() - linkedItem.getDiscount());
                    totals.setPoints(totals.getPoints() - linkedItem.getPoints());
                    totals.setSubTotal(totals.getSubTotal() - linkedItem.getPrice());
                    totals.setItemCount(totals.getItemCount() - 1);
                }
            }

            // The removal is capped at the stored quantity, so the item's quantity never goes
            // negative.
            int quantityRemoved = Math.min(quantity, existingItem.getQuantity());

            // Update totals
            totals.setDiscount(totals.getDiscount() - existingItem.getDiscount());
            // The item's old values are subtracted here and its recalculated values are added back
            // below, so the totals change by the net difference only.
            totals.setPoints(totals.getPoints() - existingItem.getPoints());
            totals.setSubTotal(totals.getSubTotal() - existingItem.getPrice());
            totals.setItemCount(totals.getItemCount() - existingItem.getQuantity());

            // Per-unit values use integer division: discount 100 over quantity 3 gives 33, so
            // removing one unit leaves a discount of 66 and a price of unit price times 2 minus
            // 66.
            int discountPerUnit = (existingItem.getDiscount()/existingItem.getQuantity());
            int pointsPerUnit = (existingItem.getPoints()/existingItem.getQuantity());

            // Modify quantity of the item
            existingItem.setQuantity(existingItem.getQuantity() - quantityRemoved);
            existingItem.setDiscount(existingItem.getQuantity() * discountPerUnit);
            existingItem.setPrice((existingItem.getUnitPrice() * existingItem.getQuantity()) - existingItem.getDiscount());
            existingItem.setPoints(existingItem.getQuantity() * pointsPerUnit);

            //Remove link from child to this item if quantity is 0
            if(existingItem.getQuantity() == 0){
                ShoppingItem parentRecord = (ShoppingItem)ShoppingItemStore.getShoppingItemWithLinkedScanIndex(existingItem.getGUID(), session.getSessionId());
                if( parentRecord != null ){
                    parentRecord.setLinkedGUID("");
                    changedItems.add(parentRecord);
                }
            }

            // Update totals
            totals.setDiscount(totals.getDiscount() + existingItem.getDiscount());
            totals.setPoints(totals.getPoints() + existingItem.getPoints());
            totals.setSubTotal(totals.getSubTotal() + existingItem.getPrice());
            totals.setItemCount(totals.getItemCount() + existingItem.getQuantity());

            changedItems.add(existingItem);
            // The linked item, the parent and this item are saved in one call, and then the totals
            // are replaced.
            ShoppingItemStore.updateShoppingItems(changedItems, getSession().getSessionId());
            TotalsStore.replaceTotals(totals);
        }
    }

    /**
     * Adds items from the local database to the server.
     */
    public void sendSyncRequest(){
        // A second call while a sync is pending or running returns at once, so connectivity events
        // that arrive in bursts start only one upload.
        if( !syncRequested ){
            syncRequested = true;
        }
        else{
            // Sync already requested
            return;
        }

        MDCLogger.log("Sending Sync request", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

        // Created on the calling thread and bound to that thread's Looper, so the caller must have
        // one; the delayed retries run on that thread.
        final Handler handler = new Handler();
        Thread doSync = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends every stored item, hidden ones included (false turns off the
                    // IsVisible filter of ShoppingItemStore).
                    ArrayList<MDCShoppingItem> items = ShoppingItemStore.getShoppingItems(getSession().getSessionId(), false);
                    SyncRequest request = new SyncRequest(session.getSessionId(), items);

    				// A false result is only logged and is not retried; only an MDCErrorException
    				// schedules a retry.
    				if (!request.go(getSession().getServiceUrl())) {
    					MDCLogger.log("Ticket could not be applied to server", MDCLoggerLevel.MDCLOGGERLEVELERROR);
    				}
    				else {
    					//Mark local shoppingtrip as synchronized
    					SessionStore.updateSession(getSession().setIsSynchronizedBuilder(true));
    					
    					//Notify application that the shoppingtrip has synchronized
    			        MDCLogger.log("Broadcasting MDC_SHOPPINGTRIP_DID_SYNCHRONIZE", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
    			        Intent shoppingtripDidSynchronize = new Intent("com.mdc-international.SHOPPINGTRIP_DID_SYNCHRONIZE");
    			        MDCSelfscan.sharedInstance().getApplication().sendBroadcast(shoppingtripDidSynchronize);
    				}
                } catch (MDCErrorException mdcErrorException) {
                    MDCLogger.log("Sync error: " + mdcErrorException.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
                    // Reschedule Sync request for later
                    MDCLogger.log("Requeue sync request", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
                    // The retry runs 10 seconds later; by then the finally block has cleared
                    // syncRequested, so the retried call is not blocked by the guard.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendSyncRequest();
                        }
                    }, 10000);
                }
                finally {
                    // Cleared on success, failure and exception alike, so a later event can start
                    // a new sync.
                    syncRequested = false;
                }
            }
        });
        doSync.start();
    }

    /**
     * An id of -1 deactivates every list. Any other id must be one of the session's lists, and its
     * items are fetched from the server if none are cached; an empty reply is an error and leaves
     * the active list unchanged.
     */
    public void setActiveShoppingList(int listId) throws MDCErrorException {
    	if(listId == -1) {
    		// De-activate all lists
    		session.setActiveShoppingList(listId);
            SessionStore.updateSession(session);
    	}
    	else {
    		//Validate list
    		if(!containsShoppingList(listId)) {
    			throw new MDCErrorException("Invalid shoppinglist.", MDCErrorCode.SELFSCAN_INVALID_SHOPPINGLIST);
    		}
    		
    		//Cache list items
    		if(ShoppingListStore.getNumberOfShoppingListItems(listId) == 0) {
    			// If no items have been cached, try caching
                ShoppingListItemsRequest request = new ShoppingListItemsRequest(session.getSessionId(), listId);
                ArrayList<MDCShoppingListItemInformation> items = request.go(getSession().getServiceUrl());
            
                if(items.size() <= 0) {
                	throw new MDCErrorException("Failed to get items from shoppinglist.", MDCErrorCode.SELFSCAN_INVALID_SHOPPINGLIST);
                }
                else {
                	// Set active
                	getSession().setActiveShoppingList(listId);
                    SessionStore.updateSession(getSession());
                }
    		}
    		else {
            	// Set active
    			session.setActiveShoppingList(listId);
                SessionStore.updateSession(session);
    		}
    	}
    }
    
    public void setShoppingListItem(int itemId, boolean fulfilled) throws MDCErrorException {
    	// Only the active list can be updated; a negative id means no list is active and leads to
    	// an error.
    	int activeList = session.getActiveShoppingList();
    	
    	if(activeList >= 0) {
    		boolean success = ShoppingListStore.setShoppingListItem(activeList, itemId, fulfilled);
    		
    		if(!success) {
    			throw new MDCErrorException("Failed to update shoppinglist item", MDCErrorCode.SELFSCAN_FAILED_TO_UPDATE_SHOPPINGLIST_ITEM);
    		}
    	}
    	else {
			throw new MDCErrorException("No active shoppinglist", MDCErrorCode.SELFSCAN_NO_ACTIVE_SHOPPINGLIST_ERROR);
		}
    }
    
    /**
     * A positive quantity spreads scans across the active list's unfulfilled lines for the
     * barcode, and a negative one takes them back from the lines in reverse order. It does nothing
     * when no list is active.
     */
    private void adjustShoppingListQuantity(String barcode, int quantity) throws MDCErrorException {
    	int activeList = session.getActiveShoppingList();
    	
    	//Only handle if shopping list exists
    	if(activeList >= 0) {
    		try {
	    		// Zero counts as a removal, and a removal of zero leaves every line unchanged.
	    		boolean adding = quantity > 0;
	    		quantity = Math.abs(quantity);
	    		
	    		if(adding) {
	        		ArrayList<MDCShoppingListItemInformation> items = ShoppingListStore.getUnfulfilledShoppingListItems(session.getActiveShoppingList(), barcode);  
	        		
	        		//Add to scannedQuantity of records until a remainder remains
		    		for(MDCShoppingListItemInformation item : items) {
		    			ShoppingListItem orderLine = (ShoppingListItem)item;
		    			
		    			// Example: lines requested 2 with 1 scanned and requested 3 with 0
		    			// scanned, and 4 added: the first line gets 1 and the second gets 3.
		    			if(orderLine.getScannedQuantity() == 0 || orderLine.getRequestedQuantity() > orderLine.getScannedQuantity()) {
		    				int remainingItems = orderLine.getRequestedQuantity() - orderLine.getScannedQuantity();
		    				int quantityToAdd = quantity > remainingItems ? remainingItems : quantity;
		    				
		    				orderLine.setScannedQuantity(orderLine.getScannedQuantity() + quantityToAdd);
		    				
		    				ShoppingListStore.setShoppingListItem(session.getActiveShoppingList(), orderLine.getItemId(), orderLine.getScannedQuantity());
		    				quantity -= quantityToAdd;
		    				
		    				if(quantity <= 0)
		    					break;
		    			}
		    		}
		    		
		    		// If anything remains, add remainder to the scanned quantity of the last record
		    		if(quantity > 0 && items.size() > 0) {
		    			ShoppingListItem orderLine = (ShoppingListItem)items.get(items.size() - 1);
		    			
		    			quantity = quantity + orderLine.getScannedQuantity();
		    			
		    			ShoppingListStore.setShoppingListItem(session.getActiveShoppingList(), orderLine.getItemId(), quantity);
		    		}
	    		}
	    		else {
	        		ArrayList<MDCShoppingListItemInformation> items = ShoppingListStore.getShoppingListItems(session.getActiveShoppingList(), barcode);  
	        		// Reversed so that the last line for the barcode is reduced first: lines
	        		// scanned 2 and 3 with 4 removed end at 1 and 0.
	        		Collections.reverse(items);
	        		
	        		//Reduce from scannedQuantity of records until they are all removed
	        		for(MDCShoppingListItemInformation item : items) {
	        			
	        			if(item.getScannedQuantity() > 0) {
	        				int newScannedQuantity = quantity >= item.getScannedQuantity() ? 0 : item.getScannedQuantity() - quantity;
	        				
	        				ShoppingListStore.setShoppingListItem(session.getActiveShoppingList(), item.getItemId(), newScannedQuantity);
	        				quantity -= item.getScannedQuantity();
	        				
	        				if(quantity <= 0)
	    	    				break;
	        			}
	        			
	        		}
	    		}
	    		
    		}
    		catch (MDCErrorException e) {
    			throw e;
    		}
    	}
    }    
    
	/**
	 * Returns a boxed Boolean; the setter takes a Boolean and stores it in the primitive field.
	 */
	public Boolean simulateOfflineMode() {
		return simulateOfflineMode;
	}
	
	public void setSimulateOfflineMode(Boolean simulateOfflineMode) {
		this.simulateOfflineMode = simulateOfflineMode;
	}

    /**
     * Stops listening for connectivity and foreground events once the trip has ended.
     */
    public void unregisterReceiver(){
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // must be called once per constructed manager.
        MDCSelfscan.sharedInstance().getApplication().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Deletes the file only when the lookup reports a database; the path comes from the session.
     */
    public void deleteOfflineDatabase(){
        if( offlineItemLookup.isDatabaseAvailable() ){
            String filePath = getSession().getDatabasePath();
            MDCLogger.log("Deleting file " + filePath, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
            FileDownloader.deleteFile(MDCSelfscan.sharedInstance().getApplication(), filePath);
        }
    }

    /**
     * Deletes before downloading, so the new download does not meet the old file at the same path.
     */
    public void redownloadOfflineDatabase(){
        deleteOfflineDatabase();
        offlineItemLookup.getDatabaseManager().initDatabaseFromWeb();
    }

    /**
     * Clears every registered format first so formats from an earlier session do not remain. Keys
     * are upper-cased, and entries with empty values are skipped.
     */
    private void applyParameters(HashMap<String, String> parameters) {
        FormatRegistry.sharedInstance().removeFormats();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!MDCStringExtensions.isNullOrEmpty(value)) {
				key = key.toUpperCase();
				if (key.contains("DEFINITIONS")) {
					Class<? extends Barcode> barcodeClass;
					if (key.contains("ENDOFTICKET")) {
						barcodeClass = PositionalBarcode.class;
					} else if (key.contains("LIQUIDATION")) {
						barcodeClass = LiquidationBarcode.class;
					} else if (key.contains("PRICEBARCODEUNIQUE")) {
                        // PRICEBARCODEUNIQUE is tested before PRICEBARCODE because the shorter key
                        // is a substring of the longer one; for example,
                        // "PriceBarcodeUniqueDefinitions" maps to UniqueItemBarcode.
                        barcodeClass = UniqueItemBarcode.class;
                    } else if (key.contains("PRICEBARCODE")) {
						barcodeClass = PriceEndBarcode.class;
					} else {
						barcodeClass = UnknownBarcode.class;
					}
		            // Any registered definition switches the manager to the new parser, even if it
		            // falls into the generic UnknownBarcode class.
		            FormatRegistry.sharedInstance().addFormat(barcodeClass, value);
		            useLegacyBarcodeParser = false;
				} else if (key.equals("TRIMLEADINGZEROES")) {
					// Flag keys must match exactly after upper-casing, unlike definition keys,
					// which only need to contain a keyword.
					trimLeadingZeroes = value.equalsIgnoreCase("TRUE");
				} else if (key.equals("USEENCRYPTEDDATABASE")) {
					useEncryptedDatabase = value.equalsIgnoreCase("TRUE");
				}
            }
        }
	}

	/**
	 * Resolves the barcode of the last stored item, hidden ones included, back into item info. It
	 * returns null when there is no database, no items or a lookup error, and the error is
	 * swallowed.
	 */
	private ScannedItem loadLastScannedItem() {
		ScannedItem item = null;
		if (offlineItemLookup != null && offlineItemLookup.isDatabaseAvailable()) {
			try {
				ArrayList<MDCShoppingItem> items = ShoppingItemStore.getShoppingItems(session.getSessionId(), false);
				item = items.size() > 0 ? getOfflineItemInfo(items.get(items.size() - 1).getBarcode()) : null;
			} catch (MDCErrorException e) {	}
		}
		return item;
	}
}
