/*
 * Persists a session's scanned items in shopping_data and each item's media information in
 * mediainfo_data, linked by session id and item GUID. Readers build ShoppingItem objects with
 * ShoppingItem.itemsFromCursor, then run one media query per item to attach MediaItem lists.
 * setShoppingItems inserts items and rewrites their media. updateShoppingItems changes or deletes
 * existing item rows without touching media. Every method uses the shared database inside a
 * transaction and reports SQLiteException as MDCErrorException.
 */
package com.sytevel.selfscan.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCMediaInformation;
import com.sytevel.selfscan.models.MDCShoppingItem;

import java.util.ArrayList;

public class ShoppingItemStore
{
    /**
     * Returns the seq value SQLite keeps in sqlite_sequence for shopping_data: the largest rowid
     * AUTOINCREMENT has handed out, even if those rows were deleted since. For example, if three
     * rows were ever inserted and one deleted, it stays 3. The result is 0 when the table has no
     * entry there yet.
     */
    public static int getLastScanIndex() throws MDCErrorException {

        int result = 0;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.rawQuery("SELECT * FROM sqlite_sequence WHERE Name = ?", new String[]{"shopping_data"});
            if (cursor.moveToNext())
            {
                result = cursor.getInt(cursor.getColumnIndex("seq"));
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to get last ScanIndex. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Counts only visible items of the session. COUNT(*) always yields one row, so the result is 0
     * when nothing matches.
     */
    public static int getNumberOfShoppingItems(String SessionId) throws MDCErrorException
    {
        int result = 0;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM shopping_data WHERE SessionId = ? AND IsVisible = 1", new String[]{SessionId});
            if (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to count number of shopping items from sessionid: " + SessionId + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Counts rows of the session with exactly this barcode, hidden items included, unlike the
     * visible-only count above.
     */
    public static int getNumberOfShoppingItems(String SessionId, String barcode) throws MDCErrorException
    {
        int result = 0;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM shopping_data WHERE SessionId = ? AND Barcode = ?", new String[]{SessionId, barcode});
            if (cursor.moveToNext())
            {
                result = cursor.getInt(0);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to count number of shopping items from sessionid: " + SessionId + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Reads with hidden items filtered out. Any exception is wrapped again, including an
     * MDCErrorException from the inner call, whose message then carries this prefix twice.
     */
    public static ArrayList<MDCShoppingItem> getShoppingItems(String SessionId) throws MDCErrorException
    {
        try {
            return ShoppingItemStore.getShoppingItems(SessionId, true);
        }
        catch (Exception ex) {
            throw new MDCErrorException("Failed to select shopping items from sessionid: " + SessionId + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }

    }

    /**
     * Returns the session's items with their media attached: all rows when filterHiddenItems is
     * false, only IsVisible = 1 rows when true. The Boolean is unboxed, so null throws
     * NullPointerException. An empty session yields an empty list.
     */
    public static ArrayList<MDCShoppingItem> getShoppingItems(String SessionId, Boolean filterHiddenItems) throws MDCErrorException
    {
        ArrayList<MDCShoppingItem> items = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = null;
            if (filterHiddenItems)
                cursor = db.query("shopping_data", null, "SessionId = ? AND IsVisible = 1", new String[]{SessionId}, null, null, null);
            else
                cursor = db.query("shopping_data", null, "SessionId = ?", new String[]{SessionId}, null, null, null);

            // The items are fully read into the list, so the item cursor can be closed before the
            // media queries start.
            items = ShoppingItem.itemsFromCursor(cursor);
            cursor.close();

            for (MDCShoppingItem item : items) {

                ShoppingItem shoppingItem = (ShoppingItem)item;

                // One media query per item, matched on session and the GUID turned into a string;
                // with 5 items this makes 6 queries in total.
                Cursor mediaCursor = db.query("mediainfo_data", null, "SessionId = ? AND GUID = ?", new String[]{SessionId, "" + shoppingItem.getGUID()}, null, null, null);

                shoppingItem.setAdditionalInformation(MediaItem.itemsFromCursor(mediaCursor, SessionId));

                mediaCursor.close();
            }
            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select shopping items from sessionid: " + SessionId + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return items;
    }


    /**
     * Returns the item with this GUID in the session with its media attached, taking the first if
     * several match, or null when none matches.
     */
    public static MDCShoppingItem getShoppingItemWithGUID(String GUID, String SessionId) throws MDCErrorException
    {
        ShoppingItem shoppingItem = null;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.query("shopping_data", null, "SessionId = ? AND GUID = ?", new String[]{SessionId, ""+GUID}, null, null, null);

            ArrayList<MDCShoppingItem> items = ShoppingItem.itemsFromCursor(cursor);
            cursor.close();

            if (items.size() > 0) {
                shoppingItem = (ShoppingItem)items.get(0);

                Cursor mediaCursor = db.query("mediainfo_data", null, "SessionId = ? AND GUID = ?", new String[]{SessionId, "" + shoppingItem.getGUID()}, null, null, null);

                shoppingItem.setAdditionalInformation(MediaItem.itemsFromCursor(mediaCursor, SessionId));

                mediaCursor.close();
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select shopping items with scanIndex: " + GUID + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return shoppingItem;
    }

    /**
     * Finds the item whose LinkedGUID equals the given value; its media are then looked up by that
     * item's own GUID, not the linked one.
     */
    public static MDCShoppingItem getShoppingItemWithLinkedScanIndex(String linkedGUID, String SessionId) throws MDCErrorException
    {
        ShoppingItem shoppingItem = null;
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try
        {
            Cursor cursor = db.query("shopping_data", null, "SessionId = ? AND LinkedGUID = ?", new String[]{SessionId, ""+linkedGUID}, null, null, null);

            ArrayList<MDCShoppingItem> items = ShoppingItem.itemsFromCursor(cursor);
            cursor.close();

            if (items.size() > 0) {
                shoppingItem = (ShoppingItem)items.get(0);

                Cursor mediaCursor = db.query("mediainfo_data", null, "SessionId = ? AND GUID = ?", new String[]{SessionId, "" + shoppingItem.getGUID()}, null, null, null);

                shoppingItem.setAdditionalInformation(MediaItem.itemsFromCursor(mediaCursor, SessionId));

                mediaCursor.close();
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex)
        {
            throw new MDCErrorException("Failed to select shopping items with LinkedScanIndex: " + linkedGUID + ". MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally
        {
            db.endTransaction();
        }
        return shoppingItem;
    }

    /**
     * Goes through setShoppingItems with deleteCurrentItems true, so every other item of the
     * session is removed from shopping_data and only this one remains.
     */
    public static void setShoppingItem(ShoppingItem shoppingItem, String SessionId) throws MDCErrorException
    {
        ArrayList<ShoppingItem> items = new ArrayList<>();
        items.add(shoppingItem);
        ShoppingItemStore.setShoppingItems(items, SessionId);
    }

    public static void setShoppingItems(ArrayList<ShoppingItem> shoppingItems, String SessionId) throws MDCErrorException
    {
        ShoppingItemStore.setShoppingItems(shoppingItems, SessionId, true);
    }

    /**
     * Optionally clears the session's items, then inserts each item and replaces its media rows,
     * all in one transaction. If any insert fails, the earlier delete and inserts are rolled back.
     * With deleteCurrentItems true the list becomes the session's full content; with false the
     * items are added to the existing rows.
     */
    public static void setShoppingItems(ArrayList<ShoppingItem> shoppingItems, String SessionId, boolean deleteCurrentItems) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();

        try {

            if (deleteCurrentItems)
                db.delete("shopping_data", "SessionId = ?", new String[]{SessionId});

            for (ShoppingItem shoppingItem : shoppingItems) {

                ContentValues values = new ContentValues();
                values.put("LinkedGUID", shoppingItem.getLinkedGUID());
                values.put("GUID", shoppingItem.getGUID());
                values.put("SessionId", SessionId);
                values.put("Quantity", shoppingItem.getQuantity());
                values.put("Barcode", shoppingItem.getBarcode());
                values.put("Description", shoppingItem.getItemDescription());
                values.put("AllowMultiply", shoppingItem.allowMultiply());
                values.put("IsVisible", shoppingItem.isVisible());
                values.put("UnitPrice", shoppingItem.getUnitPrice());
                values.put("Discount", shoppingItem.getDiscount());
                values.put("Deposit", shoppingItem.getDeposit());
                values.put("Price", shoppingItem.getPrice());
                values.put("Points", shoppingItem.getPoints());
                db.insertOrThrow("shopping_data", null, values);

                // Clearing this item's media first means saving an item again replaces its media
                // instead of adding a second copy. An item with an empty media list ends with none
                // stored.
                db.delete("mediainfo_data", "SessionId = ? AND GUID = ?", new String[]{""+SessionId, ""+shoppingItem.getGUID()});

                for (MDCMediaInformation item : shoppingItem.getAdditionalInformation()) {

                    ContentValues mediaValues = new ContentValues();
                    mediaValues.put("SessionId", SessionId);
                    mediaValues.put("GUID", shoppingItem.getGUID());
                    mediaValues.put("InfoId", item.getInfoId());
                    mediaValues.put("InformationType", item.getInformationType().getValue());
                    mediaValues.put("Barcode", item.getBarcode());
                    mediaValues.put("LanguageCode", item.getLanguageCode());
                    mediaValues.put("MediaFile", item.getMediaFile());
                    mediaValues.put("Title", item.getTitle());
                    mediaValues.put("Text", item.getText());
                    db.insertOrThrow("mediainfo_data", null, mediaValues);
                }
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to update shopping item. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }


    /**
     * Updates one item of the session, or removes it when its quantity is zero or less.
     */
    public static void updateShoppingItem(ShoppingItem shoppingItem, String SessionId) throws MDCErrorException
    {
        ArrayList<ShoppingItem> items = new ArrayList<>();
        items.add(shoppingItem);
        ShoppingItemStore.updateShoppingItems(items, SessionId);
    }


    /**
     * Applies each item in one transaction. An item with quantity above 0 overwrites the columns
     * of rows with its GUID; one with quantity 0 or less is deleted from the session. For example,
     * quantities 2 and 0 update the first item and remove the second. Media rows are left
     * unchanged, and an item with no stored row is not inserted.
     */
    public static void updateShoppingItems(ArrayList<ShoppingItem> shoppingItems, String SessionId) throws MDCErrorException
    {
        SQLiteDatabase db = DatabaseManager.sharedInstance().getDatabase();
        db.beginTransaction();
        try {

            for (ShoppingItem shoppingItem : shoppingItems) {

                if (shoppingItem.getQuantity()>0) {

                    ContentValues values = new ContentValues();
                    values.put("LinkedGUID", shoppingItem.getLinkedGUID());
                    values.put("GUID", shoppingItem.getGUID());
                    values.put("SessionId", SessionId);
                    values.put("Quantity", shoppingItem.getQuantity());
                    values.put("Barcode", shoppingItem.getBarcode());
                    values.put("Description", shoppingItem.getItemDescription());
                    values.put("AllowMultiply", shoppingItem.allowMultiply());
                    values.put("IsVisible", shoppingItem.isVisible());
                    values.put("UnitPrice", shoppingItem.getUnitPrice());
                    values.put("Discount", shoppingItem.getDiscount());
                    values.put("Deposit", shoppingItem.getDeposit());
                    values.put("Price", shoppingItem.getPrice());
                    values.put("Points", shoppingItem.getPoints());
                    // The update matches on GUID alone and also writes SessionId, so the row takes
                    // the given session id. The delete below additionally requires the session id
                    // to match.
                    db.update("shopping_data", values, "GUID = ?", new String[]{"" + shoppingItem.getGUID()});
                }
                else
                    db.delete("shopping_data", "GUID = ? AND SessionId = ?", new String[]{"" + shoppingItem.getGUID(), ""+SessionId});
            }

            db.setTransactionSuccessful();
        }
        catch (SQLiteException ex) {
            throw new MDCErrorException("Failed to update shopping item. MDCError: " + ex.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
        }
        finally {
            db.endTransaction();
        }
    }

}
