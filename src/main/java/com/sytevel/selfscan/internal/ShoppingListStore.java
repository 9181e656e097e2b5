/*
 * Reads and writes shopping lists and their items in the shared database from DatabaseManager,
 * through static methods only. Each method wraps its work in a transaction that endTransaction
 * commits only when setTransactionSuccessful was reached, and turns any SQLiteException into
 * MDCErrorException with SELFSCAN_OFFLINE_DB_ERROR. Items belong to a list through ListId;
 * replacing all lists also removes every item, while replacing one list's items leaves other lists
 * alone.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCShoppingListInformation;
import com.sytevel.selfscan.models.MDCShoppingListItemInformation;

import java.util.ArrayList;

public class ShoppingListStore {

	/**
	 * COUNT(*) always yields one row, so the result is the number of shoppinglistitem_data rows
	 * for this ListId, and 0 for an unknown list.
	 */
	public static int getNumberOfShoppingListItems(int listId) throws MDCErrorException
	{
		int itemCount = 0;

		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		try {

			Cursor mCursor = db.rawQuery("SELECT COUNT(*) FROM shoppinglistitem_data WHERE ListId = ?", new String[] { ("" + listId) });

			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				itemCount = mCursor.getInt(0);
			}

			mCursor.close();
			db.setTransactionSuccessful();
		}
		catch(SQLiteException e)
		{
			throw new MDCErrorException("Failed to count number of shoppinglist items from listId: " + listId + "\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		}
		finally
		{
			db.endTransaction();
		}

		return itemCount;
	}

	public static ArrayList<MDCShoppingListItemInformation> getShoppingListItems(int listId) throws MDCErrorException
	{
		String arguments[] = {"" + listId};
		return queryShoppingListItems(new String[]{"ListId"}, arguments);
	}

	public static ArrayList<MDCShoppingListItemInformation> getShoppingListItems(int listId, String barcode) throws MDCErrorException
	{
		String arguments[] = {"" + listId, barcode};
		return queryShoppingListItems(new String[]{"ListId", "Barcode"}, arguments);
	}

	// Builds a "column = ?" condition joined with AND for each given column
	private static ArrayList<MDCShoppingListItemInformation> queryShoppingListItems(String[] conditions, String[] arguments) throws MDCErrorException {

		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		ArrayList<MDCShoppingListItemInformation> items;
		try {
			// For conditions {ListId, Barcode} this yields " ListId = ? AND Barcode = ?", and
			// arguments are bound in the same order, so both arrays must line up position by
			// position.
			String where = "";
			String divider = " ";
			for(String column : conditions)
			{
				where +=  divider + column + " = ?";
				divider = " AND ";
			}

			// A null column list selects every column, which ShoppingListItem.itemsFromCursor then
			// maps into item objects.
			Cursor mCursor = db.query("shoppinglistitem_data", null, where, arguments, null, null, null);

			items = ShoppingListItem.itemsFromCursor(mCursor);
			mCursor.close();

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to select shoppinglist items.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}

		return items;
	}

	public static ArrayList<MDCShoppingListInformation> getShoppingLists() throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		ArrayList<MDCShoppingListInformation> lists;
		try {
			Cursor mCursor = db.query("shoppinglist_data", null, null, null, null, null, null);

			lists = ShoppingList.itemsFromCursor(mCursor);
			mCursor.close();

			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to select shoppinglist items.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}

		return lists;
	}

	public static int getUnfulfilledShoppingListItemCount(int listId) throws MDCErrorException
	{
		int itemCount = 0;

		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();

		db.beginTransaction();

		try {

			// Sums the remaining quantity of items neither fully scanned nor marked manually
			// fulfilled; for example rows requested 3 scanned 1 and requested 2 scanned 2 give 2,
			// since the second row is filtered out.
			Cursor mCursor = db.rawQuery("SELECT SUM(RequestedQuantity - ScannedQuantity) FROM (SELECT * FROM shoppinglistitem_data WHERE ListId = ? AND ScannedQuantity  < RequestedQuantity AND isManuallyFullfilled = 0)", new String[] { ("" + listId) });

			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
				itemCount = mCursor.getInt(0);
			}

			mCursor.close();
			db.setTransactionSuccessful();
		}
		catch(SQLiteException e)
		{
			throw new MDCErrorException("Failed to count number of shoppinglist items from listId: " + listId + "\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		}
		finally
		{
			db.endTransaction();
		}

		return itemCount;
	}

	public static ArrayList<MDCShoppingListItemInformation> getUnfulfilledShoppingListItems(int listId, String barcode) throws MDCErrorException
	{
		String arguments[] = {"" + listId, "" + barcode};
		return queryShoppingListItems(new String[]{"ListId", "Barcode"}, arguments);
	}

	/**
	 * Updates only the manual-fulfilled flag of the item matching both ids; it returns true even
	 * when no row matched.
	 */
	public static boolean setShoppingListItem(int listId, int itemId, boolean isManuallyFulfilled) throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
		db.beginTransaction();


		try {

			ContentValues values = new ContentValues();
			values.put("isManuallyFullfilled", isManuallyFulfilled);
			db.update("shoppinglistitem_data", values,  "ListId = ? AND ItemId = ?",  new String[] {"" + listId, "" + itemId});

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to set shoppinglist items.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Overwrites ScannedQuantity for the matching item with the given value rather than adding to
	 * it.
	 */
	public static boolean setShoppingListItem(int listId, int itemId, int scannedQuantity) throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("ScannedQuantity", scannedQuantity);
			db.update("shoppinglistitem_data", values,  "ListId = ? AND ItemId = ?",  new String[] {"" + listId, "" + itemId});

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to set shoppinglist items.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Deletes the list's items and inserts the new ones in one transaction, so a failing insert
	 * rolls back the delete and leaves the old items.
	 */
	public static void setShoppingListItems(int listId, ArrayList<MDCShoppingListItemInformation> itemInformation) throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
		db.beginTransaction();

		try {

			db.delete("shoppinglistitem_data", "ListId = ?", new String[] {"" + listId});

			for(MDCShoppingListItemInformation item : itemInformation)
			{
				ContentValues values = new ContentValues();
				values.put("ListId", listId);
				values.put("ItemId", item.getItemId());
				values.put("Barcode", item.getBarcode());
				values.put("ItemDescription", item.getItemDescription());
				values.put("RequestedQuantity", item.getRequestedQuantity());
				values.put("ScannedQuantity", item.getScannedQuantity());
				// The flag is stored as 1 or 0 to match the INTEGER column that the unfulfilled
				// count tests against 0.
				values.put("isManuallyFullfilled", item.isManuallyFulfilled() ? 1 : 0);
				db.insertOrThrow("shoppinglistitem_data", null, values);
			}

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to insert shoppinglists.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Clears shoppinglistitem_data as well, so item sets must be written after the lists they
	 * belong to; every new list starts with DeleteList 0.
	 */
	public static void setShoppingLists(ArrayList<MDCShoppingListInformation> shoppingListInformation) throws MDCErrorException
	{
		SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
		db.beginTransaction();

		try {

			db.delete("shoppinglist_data", null, null);
			db.delete("shoppinglistitem_data", null, null);

			for(MDCShoppingListInformation item : shoppingListInformation)
			{
				ContentValues values = new ContentValues();
				values.put("ListId", item.getListId());
				values.put("DeleteList", 0);
				values.put("Name", item.getName());
				db.insertOrThrow("shoppinglist_data", null, values);
			}

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			throw new MDCErrorException("Failed to insert shoppinglists.\\nError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
		} finally {
			db.endTransaction();
		}
	}
}
