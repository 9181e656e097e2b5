/*
 * Keeps a per-session log in the logging_data table of the shared database; each row carries a
 * timestamp, the message text and a Status code. insertLogging writes rows with Status 0 and
 * countUnsentLogging counts those rows. getLogging reads rows of a given status as "timestamp
 * message" strings. updateLogging moves a session's rows from one status to another, which lets a
 * caller read Status 0 rows, mark them with a new status and later delete them by that status.
 * Each method runs in its own transaction, and SQLite failures are rethrown as MDCErrorException
 * with SELFSCAN_OFFLINE_DB_ERROR.
 */
package com.sytevel.selfscan.internal;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LoggingStore {
    /**
     * The timestamp is the current time in the device's default time zone, zero-padded and down to
     * milliseconds, so one session's timestamps order correctly as text. The annotation silences
     * lint's warning about the formatter's implicit locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static void insertLogging(String sessionId, String logMessage) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            // Insert log message
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            // A formatter is created on each call, so no SimpleDateFormat instance, a class that
            // is not thread-safe, is shared between callers.
            String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

            ContentValues values = new ContentValues();
            values.put("SessionId", sessionId);
            values.put("TimeStamp", timeStamp);
            values.put("LogMessage", logMessage);
            // Status 0 is the value countUnsentLogging counts as unsent; updateLogging and the
            // status-based delete select rows by this column.
            values.put("Status", 0);

            database.insertOrThrow("logging_data", null, values);

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to isnert logging messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Selects the session's rows with the given status, each formatted as "timestamp message". Returns an
     * empty list when no rows match.
     */
    public static ArrayList<String> getLogging(String sessionId, int status) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();
        database.beginTransaction();

        ArrayList<String> logList;
        try {
            // status + "" turns the int into the string form that selection arguments require.
            Cursor cursor = database.query(
                    "logging_data",  // The table to query
                    null,   // The array of columns to return (pass null to get all)
                    "SessionId = ? AND Status= ?", // The columns for the WHERE clause
                    new String[]{ sessionId, status + "" }, // The values for the WHERE clause
                    null,   // don't group the rows
                    null,   // don't filter by row groups
                    null    // The sort order
            );
            // readLogMessages leaves the cursor open; the next line closes it.
            logList = readLogMessages(cursor);
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to select logging messages.\\nError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }

        return logList;
    }

    /**
     * Sets Status to newStatus on every row of the session that currently has the given status.
     * Rows with other statuses are untouched, and finding no match is not an error. Passing equal
     * values leaves the rows as they are.
     */
    public static void updateLogging(String sessionId, int status, int newStatus) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Status", newStatus);

            database.update("logging_data",
                    values,
                    "SessionId = ? AND Status = ?",
                    new String[]{ sessionId, status + "" });

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to update messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * With no where clause, this removes the rows of every session and every status.
     */
    public static void deleteLogging() throws MDCErrorException {
        // Delete all messages from log
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            database.delete("logging_data",
                    null, null);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to delete logging messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes only the session's rows with the given status, for example rows that updateLogging
     * moved to that status.
     */
    public static void deleteLogging(String sessionId, int status) throws MDCErrorException {
        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();

        database.beginTransaction();
        try {
            database.delete("logging_data",
                    "SessionId = ? AND Status = ?",
                    new String[]{ sessionId, status + ""  });
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to delete logging messages. MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns COUNT(*) over the session's unsent rows (Status 0). The aggregate query yields exactly
     * one row, so the loop reads once.
     */
    public static int countUnsentLogging(String sessionId) throws MDCErrorException {
        // Starts at 0 and is returned unchanged if the cursor yields no row.
        int count = 0;

        SQLiteDatabase database = DatabaseManager.sharedInstance().getDatabase();
        database.beginTransaction();

        try {
            // The unsent status is bound as the literal "0", matching the Status value that
            // insertLogging writes.
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM logging_data WHERE SessionId = ? AND Status = ?",
                    new String[] {sessionId, "0"});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                break;
            }
            cursor.close();

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new MDCErrorException(
                    "Failed to count number of logging messages from sessionid: " + sessionId + ". MDCError: " + e.getMessage(),
                    MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        } finally {
            database.endTransaction();
        }

        return count;
    }

    /**
     * moveToPosition(-1) rewinds to before the first row, so every row is read even if the cursor
     * had already been moved. Because the left operand is a String, + ' ' appends a space
     * character rather than its numeric code. A row with message "Scan" therefore becomes its
     * timestamp, one space, then "Scan".
     */
    private static ArrayList<String> readLogMessages(Cursor cursor) {
        // Read messages from database
        ArrayList<String> result = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(cursor.getColumnIndex("TimeStamp"))
                    + ' ' + cursor.getString(cursor.getColumnIndex("LogMessage")));
        }

        return result;
    }
}
