package com.welrozo.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Opens the "souqplanet" database; onCreate makes the store and progress tables when they are
 * missing, and onUpgrade is empty.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "souqplanet";
 	private static final String TAG="GEOFENCE_DBHANDLR";

    // Geofence table name
    private static final String TABLE_STORE = "tblgeofences";
    private static final String TABLE_GEO = "tblgeofenceprogress";
 
    // Geofence Table Columns names
    private static final String KEY_NAME = "stor";
    private static final String KEY_LAT = "lati";
    private static final String KEY_LON = "longi";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The app's scripts may have made the tables first; getStores reads columns 0, 2 and 3.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STORE + " (" + KEY_NAME + " TEXT, storeid TEXT, "
                + KEY_LAT + " REAL, " + KEY_LON + " REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GEO + " (value TEXT)");
        if (DatabaseUtils.queryNumEntries(db, TABLE_GEO) == 0) {
            ContentValues progress = new ContentValues();
            progress.put("value", "FALSE");
            db.insert(TABLE_GEO, null, progress);
        }
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         
    }
    
    /**
     * Writes val into the value column of every row of the progress table.
     */
    public void geofenceProgress(String val)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		 db.execSQL("UPDATE " + TABLE_GEO + " SET value = ?", new Object[] { val });
		db.close();
	}
    
    /**
     * Returns null, not an empty array, when the store table has no rows.
     */
    public HashMap[] getStores()
	{
		HashMap[] retStores = null;
		String selectQuery = "SELECT  * FROM " + TABLE_STORE;
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to the array
        if (cursor.moveToFirst()) {
        	retStores = new HashMap[cursor.getCount()];
            do {
            	 HashMap<String, String> store = new HashMap<String, String>();
            	 
            	 // Columns are read by position: 0 is the title and 2 and 3 are the coordinates,
            	 // so column 1 is skipped; this relies on the table's column order.
            	 store.put("title", cursor.getString(0));
            	 store.put("latitude", cursor.getString(2));
            	 store.put("longitude", cursor.getString(3));
            	 // Every store gets the same fixed 2000 radius, whatever the row holds.
            	 store.put("radius", "2000");
            	 // The cursor position runs from 0 to getCount() minus 1, so each row fills its
            	 // own array slot.
            	 retStores[cursor.getPosition()] = store;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retStores;
	}
}
