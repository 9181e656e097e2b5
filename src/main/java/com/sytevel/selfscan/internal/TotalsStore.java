/*
 * Loads and replaces the per-session totals row in the shared database from DatabaseManager, each
 * inside its own transaction, converting SQLiteException into MDCErrorException.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.ArrayList;

public class TotalsStore {

	/**
	 * Returns the first stored row for the session, or when none exists a fresh Totals carrying
	 * only the session id; SessionId is the table's key, so at most one row matches.
	 */
	public static Totals getTotals(String sessionId) throws MDCErrorException
	{
		Totals t = new Totals();
		t.setSessionId(sessionId);

		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		try {
			Cursor mCursor = db.query("totals_data", null, "SessionId = ?", new String[]{sessionId}, null, null, null);

			ArrayList<Totals> totals = Totals.itemsFromCursor(mCursor);
			mCursor.close();
			if(totals.size() > 0)
				t = totals.get(0);

			mCursor.close();
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to select totals from sessionid: " + sessionId + ". MDCError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}

		return t;
	}

	public static void replaceTotals(Totals totalsInformation) throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			values.put("SessionId", totalsInformation.getSessionId());
			values.put("Discount", totalsInformation.getDiscount());
			values.put("Deposit", totalsInformation.getDeposit());
			values.put("ItemCount", totalsInformation.getItemCount());
			values.put("Points", totalsInformation.getPoints());
			values.put("Subtotal", totalsInformation.getSubTotal());
			// Because SessionId is the primary key, REPLACE deletes an existing row for the
			// session and inserts this one, so each call stores a complete set of values.
			db.replaceOrThrow("totals_data", null, values);

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to replace totals. MDCError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}
	}
}
