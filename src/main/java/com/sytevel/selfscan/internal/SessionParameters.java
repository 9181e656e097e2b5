/*
 * Stores name/value pairs for a session in the parameter_data table and reads them back as one
 * value or as a map. Every method takes the shared database from DatabaseManager and wraps its
 * work in a transaction. The endTransaction call in finally commits only when
 * setTransactionSuccessful was reached. Any SQLiteException becomes an MDCErrorException with the
 * offline database error code. Writers delete before they insert: setParameters replaces a
 * session's whole set, setParameter replaces one name, and deleteParameters drops the set.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.HashMap;
import java.util.Map;

public class SessionParameters {

    /**
     * Returns the value from the first matching row, or null when no row matches. Because the name
     * goes to LIKE, '%' and '_' in it act as wildcards and ASCII letters match case-insensitively,
     * so 'store%' can return the value of any name starting with 'store'. Which row comes first is
     * left to SQLite.
     */
    public static String getParameter(String SessionId, String parameterName) throws MDCErrorException {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        String result = null;
        try
        {
            Cursor cursor = db.query("parameter_data", null, "SessionId = ? AND ParameterName LIKE ?", new String[]{SessionId, parameterName}, null, null, null);

            if (cursor.moveToNext()) {

                // The query selects all columns, so index 1 depends on the table's column order
                // rather than on a column name.
                result = cursor.getString(1);
            }

            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select parameters: " + parameterName + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Collects every parameter whose name matches the LIKE pattern into a map keyed by the stored
     * name, so a pattern such as 'coupon%' returns each matching name with its value. With no
     * match the map is empty, not null.
     */
    public static HashMap<String, String> getParameters(String SessionId, String parameterName) throws MDCErrorException
    {
        HashMap<String, String> params = new HashMap<>();

        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.query("parameter_data", null, "SessionId = ? AND ParameterName LIKE ?", new String[]{SessionId, parameterName}, null, null, null);

            while (cursor.moveToNext()) {

                // If two rows carry the same name, put keeps the value of the later one.
                params.put(cursor.getString(cursor.getColumnIndex("ParameterName")), cursor.getString(cursor.getColumnIndex("ParameterValue")));
            }

            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select parameter: " + parameterName + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }

        return params;
    }

    public static HashMap<String, String> getParameters(String SessionId) throws MDCErrorException
    {
        HashMap<String, String> params = new HashMap<>();

        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.query("parameter_data", null, "SessionId = ?", new String[]{SessionId}, null, null, null);

            while (cursor.moveToNext()) {

                params.put(cursor.getString(cursor.getColumnIndex("ParameterName")), cursor.getString(cursor.getColumnIndex("ParameterValue")));
            }

            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select parameters. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }

        return params;
    }

    /**
     * Replaces the session's whole parameter set with the map. The delete and every insert share
     * one transaction, so a failing insert rolls the delete back and the old set survives. An
     * empty map leaves the session with no parameters.
     */
    public static void setParameters(String SessionId, HashMap<String, String> parameters) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();

        try {

            db.delete("parameter_data", "SessionId = ?", new String[]{SessionId});

            for (Map.Entry<String, String> entry : parameters.entrySet()) {

                ContentValues values = new ContentValues();
                values.put("SessionId", SessionId);
                values.put("ParameterName", entry.getKey());
                values.put("ParameterValue", entry.getValue());
                // insertOrThrow raises SQLiteException on a failed insert instead of returning -1,
                // which lets the catch below convert it and skip the commit.
                db.insertOrThrow("parameter_data", null, values);
            }
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to insert parameters. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Sets one parameter of the session, replacing only its earlier value; the session's other
     * parameters are kept.
     */
    public static void setParameter(String SessionId, String parameterName, String parameterValue) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();

        try {

            // Unlike the readers, this matches the name with '=', so only the exact name is
            // removed before the new row goes in.
            db.delete("parameter_data", "SessionId = ? AND ParameterName = ?", new String[]{SessionId, parameterName});

            ContentValues values = new ContentValues();
            values.put("SessionId", SessionId);
            values.put("ParameterName", parameterName);
            values.put("ParameterValue", parameterValue);
            db.insertOrThrow("parameter_data", null, values);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to insert parameters. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every parameter row of the session; a session with no rows is not an error.
     */
    public static void deleteParameters(String SessionId) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();

        try {

            db.delete("parameter_data", "SessionId = ?", new String[]{SessionId});
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to delete parameters. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }
}
