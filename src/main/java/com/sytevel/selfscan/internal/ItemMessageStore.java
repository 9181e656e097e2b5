/*
 * Stores per-session item message texts in the itemmessage_data table of the shared database from
 * DatabaseManager, keyed by SessionId and MessageNumber. Every method is static and opens its own
 * transaction. It marks the transaction successful only after all its statements have run, and
 * ends it in finally. An SQLiteException therefore rolls back that method's work and is rethrown
 * as an MDCErrorException with SELFSCAN_OFFLINE_DB_ERROR. setItemMessages replaces a session's
 * whole set, insertItemMessage adds one row, and the two getters read back one text or all of
 * them.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.HashMap;
import java.util.Map;

public class ItemMessageStore {

    /**
     * Returns the MessageText of a row matching both the session and the number, or null when
     * messageNumber is null or no row matches.
     */
    public static String getItemMessage(String sessionId, Integer messageNumber) throws MDCErrorException {
        String result = null;

        // A null number returns before the database is touched, so no transaction is opened.
        if (messageNumber == null)
            return result;

        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            // Read item message
            Cursor cursor = database.query(
                    "itemmessage_data",  // The table to query
                    null,   // The array of columns to return (pass null to get all)
                    "SessionId = ? AND MessageNumber = ?", // The columns for the WHERE clause
                    new String[]{ sessionId, messageNumber.toString() }, // The values for the WHERE clause
                    null,   // don't group the rows
                    null,   // don't filter by row groups
                    null    // The sort order
            );
            // The number is bound as its decimal string. The query has no sort order, so if
            // several rows match, the loop keeps whichever row the cursor yields first and breaks.
            while (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("MessageText"));
                break;
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to select item message " + messageNumber + ". MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Maps MessageNumber to MessageText for every row of the session, and returns an empty map
     * rather than null when there are none. If two rows share a number, the row read later
     * overwrites the earlier entry.
     */
    public static HashMap<Integer, String> getItemMessages(String sessionId) throws MDCErrorException {
        HashMap<Integer, String> result = new HashMap<>();

        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            // Read item messages
            Cursor cursor = database.query(
                    "itemmessage_data",  // The table to query
                    null,   // The array of columns to return (pass null to get all)
                    "SessionId = ?", // The columns for the WHERE clause
                    new String[]{ sessionId }, // The values for the WHERE clause
                    null,   // don't group the rows
                    null,   // don't filter by row groups
                    null    // The sort order
            );
            while (cursor.moveToNext()) {
                result.put(
                        cursor.getInt(cursor.getColumnIndex("MessageNumber")),
                        cursor.getString(cursor.getColumnIndex("MessageText")));
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to select item messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }

        return result;
    }
    
    /**
     * The delete and all inserts share one transaction, so a failed insert rolls back the delete
     * too and the session's old rows remain. messages must not be null, and an empty map just
     * clears the session.
     */
    public static void setItemMessages(String sessionId, HashMap<Integer, String> messages) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            // Delete previously stored message for this session
            database.delete("itemmessage_data",
                    "SessionId = ?",
                    new String[] { sessionId });

            for (Map.Entry<Integer,String> entry : messages.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("SessionId", sessionId);
                values.put("MessageNumber", entry.getKey());
                values.put("MessageText", entry.getValue());
                // insertOrThrow throws on failure rather than returning -1. A constraint error
                // therefore leaves the loop before setTransactionSuccessful, and the whole
                // replacement is rolled back.
                database.insertOrThrow("itemmessage_data", null, values);
            }

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to insert item messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds one row without removing existing ones. Whether a second row with the same session and
     * number is accepted depends on the table's constraints, and getItemMessage would return only
     * one of them.
     */
    public static void insertItemMessage(String sessionId, Integer messageNumber, String messageText) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("SessionId", sessionId);
            values.put("MessageNumber", messageNumber);
            values.put("MessageText", messageText);
            database.insertOrThrow("itemmessage_data", null, values);

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to insert item messsage. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Removes every message of the session; finding no matching rows is not an error.
     */
    public static void deleteItemMessages(String sessionId) throws MDCErrorException {
        // Delete item messages for session.
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            database.delete("itemmessage_data",
                    "SessionId = ?",
                    new String[] { sessionId });

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to delete item messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }
}
