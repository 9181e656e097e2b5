/*
 * Saves and loads a row per shopping trip in session_data, mapping ShoppingTrip fields to columns
 * and storing booleans as 1 or 0. Readers build trips through ShoppingTrip.itemsFromCursor and
 * attach lists from ShoppingListStore only when the trip's flag is set. setSession inserts a new
 * row, then writes the trip's parameters and shopping lists. updateSession rewrites the row of an
 * existing session id and, once the trip is finished, clears its parameters and item messages.
 * Each method runs in a transaction on the shared database and reports SQLiteException as
 * MDCErrorException.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCShoppingTripInformation;

import java.util.ArrayList;

public class SessionStore {

    /**
     * Loads the single session_data row with the highest row_id, whatever its session, or returns
     * null when the table is empty.
     */
    public static ShoppingTrip getLastSession(String SessionId) throws MDCErrorException
    {
        ShoppingTrip shoppingInformation = null;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try
        {
            cursor = db.query("session_data", null, null, null, null, null, "row_id DESC", "1");

            ArrayList<MDCShoppingTripInformation> items = ShoppingTrip.itemsFromCursor(cursor);
            if (items.size() > 0) {

                // The cast relies on ShoppingTrip.itemsFromCursor filling the list with
                // ShoppingTrip objects.
                shoppingInformation = (ShoppingTrip)items.get(0);
                // ShoppingListStore.getShoppingLists takes no session id, and it is only consulted
                // when the stored flag is set.
                if (shoppingInformation.isShoppingListsAvailable())
                    shoppingInformation.setShoppingLists(ShoppingListStore.getShoppingLists());
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select info for last session. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            // Closing here rather than in the try also releases the cursor when itemsFromCursor or
            // the list lookup throws.
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }

        return shoppingInformation;
    }

    /**
     * Loads the trip stored under this session id, taking the first row if several match, or
     * returns null when none does.
     */
    public static ShoppingTrip getSession(String SessionId) throws MDCErrorException
    {
        ShoppingTrip shoppingInformation = null;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try
        {
            cursor = db.query("session_data", null, "SessionId = ?", new String[]{SessionId}, null, null, null);

            ArrayList<MDCShoppingTripInformation> items = ShoppingTrip.itemsFromCursor(cursor);
            if (items.size()>0) {

                shoppingInformation = (ShoppingTrip)items.get(0);
                if (shoppingInformation.isShoppingListsAvailable())
                    shoppingInformation.setShoppingLists(ShoppingListStore.getShoppingLists());
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select info for sessionid: " + SessionId + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }

        return shoppingInformation;
    }

    /**
     * Inserts rather than updates; a row the table rejects surfaces as MDCErrorException and
     * nothing from this transaction is committed.
     */
    public static void setSession(ShoppingTrip shoppingInformation) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("SessionId", shoppingInformation.getSessionId());
            values.put("SoapUrl", shoppingInformation.getServiceUrl());
            values.put("DatabaseUrl", shoppingInformation.getDatabaseUrl());
            values.put("DatabasePath", shoppingInformation.getDatabasePath());
            values.put("StoreLocation", shoppingInformation.getStoreLocation());
            values.put("Language", shoppingInformation.getLanguage());
            values.put("IsSynchronized", shoppingInformation.isSynchronized()?1:0);
            values.put("IsFinished", shoppingInformation.isFinished()?1:0);
            values.put("CouponsAvailable", shoppingInformation.getCouponsAvailable()?1:0);
            values.put("ShoppingListsAvailable", shoppingInformation.isShoppingListsAvailable()?1:0);
            values.put("ActiveShoppingList", shoppingInformation.getActiveShoppingList());
            db.insertOrThrow("session_data", null, values);

            // Parameters are written only when the map has entries, so an empty map leaves
            // parameters already stored for this id in place. setParameters begins its own
            // transaction; on the same SQLiteDatabase Android nests it in this one, so row and
            // parameters commit or roll back together. An MDCErrorException from it also skips
            // setTransactionSuccessful below.
            if (shoppingInformation.getParameters().size()>0)
                SessionParameters.setParameters(shoppingInformation.getSessionId(), shoppingInformation.getParameters());

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to insert session info. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }

        // Runs after the transaction has ended and only when it did not throw, so a failure here
        // does not roll back the session row.
        ShoppingListStore.setShoppingLists(shoppingInformation.getShoppingLists());
    }

    /**
     * Rewrites every column except SessionId for rows with the trip's session id. When no row has
     * that id, nothing changes and no error is raised. Shopping lists are not saved here.
     */
    public static void updateSession(ShoppingTrip shoppingInformation) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("SoapUrl", shoppingInformation.getServiceUrl());
            values.put("DatabaseUrl", shoppingInformation.getDatabaseUrl());
            values.put("DatabasePath", shoppingInformation.getDatabasePath());
            values.put("StoreLocation", shoppingInformation.getStoreLocation());
            values.put("Language", shoppingInformation.getLanguage());
            values.put("IsSynchronized", shoppingInformation.isSynchronized()?1:0);
            values.put("IsFinished", shoppingInformation.isFinished()?1:0);
            values.put("CouponsAvailable", shoppingInformation.getCouponsAvailable()?1:0);
            values.put("ShoppingListsAvailable", shoppingInformation.isShoppingListsAvailable()?1:0);
            values.put("ActiveShoppingList", shoppingInformation.getActiveShoppingList());
            db.update("session_data", values, "SessionId = ?", new String[]{shoppingInformation.getSessionId()});

            // These deletes run while this transaction is open, so on the same database they
            // commit only together with the row update.
            if (shoppingInformation.isFinished()) {
                SessionParameters.deleteParameters(shoppingInformation.getSessionId());
                ItemMessageStore.deleteItemMessages(shoppingInformation.getSessionId());
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to insert session info. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }

}
