/*
 * Defines the app's local SQLite schema: nine tables for scanned items, media info, sessions,
 * totals, shopping lists and their items, log records, per-session parameters and item messages.
 * onCreate builds all of them with CREATE TABLE IF NOT EXISTS, so it can run again on an existing
 * database without error. onUpgrade applies stepwise migrations from the stored version up to the
 * target, each adding the columns or tables of that version, and then re-runs onCreate.
 * SQLiteOpenHelper decides which callback runs when the database is first opened.
 */
package com.sytevel.selfscan.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

public class OfflineDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * A null cursor factory makes SQLiteOpenHelper use its default cursors.
	 */
	OfflineDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	private void createMediaInfoTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS mediainfo_data (SessionId TEXT NOT NULL," +  													
									"GUID INTEGER NOT NULL," +
									"InfoId INTEGER NOT NULL," +
									"InformationType INTEGER NOT NULL," +
									"Barcode TEXT NOT NULL," +
									"LanguageCode TEXT NOT NULL," +
									"MediaFile TEXT NOT NULL," +
									"Title TEXT NOT NULL," +
									"Text TEXT NOT NULL)");
	
	}
	
	private void createSessionTable(SQLiteDatabase db)
	{
		// SessionId is the primary key, so each session has one row; ActiveShoppingList falls back
		// to -1 when an insert omits it.
		db.execSQL("CREATE TABLE IF NOT EXISTS session_data (SessionId TEXT PRIMARY KEY," +
									"SoapUrl TEXT NOT NULL," +
									"DatabaseUrl TEXT NOT NULL," +
									"DatabasePath TEXT NOT NULL," +
									"StoreLocation TEXT NOT NULL," +
									"Language TEXT NOT NULL," +
									"IsSynchronized INTEGER NOT NULL," +
									"IsFinished INTEGER NOT NULL," +
									"CouponsAvailable INTEGER NOT NULL," +
									"ShoppingListsAvailable INTEGER NOT NULL," +
									"ActiveShoppingList INTEGER DEFAULT -1 NOT NULL)");	
	}


	
	private void createShoppingTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS shopping_data (GUID TEXT PRIMARY KEY," +												  												
										"LinkedGUID TEXT NOT NULL," +
										"SessionId TEXT NOT NULL," +
										"Quantity INTEGER NOT NULL," +
										"Barcode TEXT NOT NULL," +
										"Description INTEGER NOT NULL," +
										"AllowMultiply INTEGER NOT NULL," +
										"IsVisible TEXT NOT NULL," +
										"UnitPrice INTEGER NOT NULL," +
										"Discount INTEGER NOT NULL," +
										"Deposit INTEGER NOT NULL," +
										"Price INTEGER NOT NULL," +
										"Points INTEGER NOT NULL)");
	}
	
	private void createShoppingListItemTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS shoppinglistitem_data (ListId INTEGER NOT NULL," +
													  	"ItemId INTEGER NOT NULL," +
													  	"Barcode TEXT NOT NULL," +
													  	"ItemDescription TEXT NOT NULL," +
													  	"RequestedQuantity INTEGER NOT NULL," +
													  	"ScannedQuantity INTEGER NOT NULL," +
													  	"isManuallyFullfilled INTEGER NOT NULL)");
	}

	private void createShoppingListTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS shoppinglist_data (ListId TEXT NOT NULL," +
				"DeleteList INTEGER NOT NULL," +
				"Name TEXT NOT NULL)");
	}
	
	private void createTotalsTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS totals_data (SessionId TEXT PRIMARY KEY," +
				"Discount TEXT NOT NULL," +
				"Deposit TEXT NOT NULL," +
				"ItemCount TEXT NOT NULL," +
				"Points TEXT NOT NULL," +
				"Subtotal TEXT NOT NULL)");
	}
	
	private void createLoggingTable(SQLiteDatabase db)
	{
		// AUTOINCREMENT gives each log record a new, larger RecordId that SQLite never reuses
		// after deletion.
		db.execSQL("CREATE TABLE IF NOT EXISTS logging_data (RecordId INTEGER PRIMARY KEY AUTOINCREMENT," +
				"SessionId TEXT NOT NULL," +
				"TimeStamp TEXT NOT NULL," +
				"LogMessage TEXT NOT NULL," +
				"Status INTEGER NOT NULL)");
	}

	private void createParameterTable(SQLiteDatabase db)
	{
		// The composite key allows one value per parameter name within a session, and
		// ParameterValue alone may be NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS parameter_data (SessionId TEXT NOT NULL, " +
																										"ParameterName TEXT NOT NULL, " +
																										"ParameterValue TEXT,  " +
																										"PRIMARY KEY (SessionId, ParameterName))");
	}

	private void createItemMessageTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS itemmessage_data (SessionId TEXT NOT NULL, " +
				"MessageNumber INTEGER NOT NULL, " +
				"MessageText TEXT NOT NULL)");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table references another, so the creation order has no effect.
		createShoppingTable(db);
		createMediaInfoTable(db);
		createSessionTable(db);	
		createTotalsTable(db);
		createShoppingListTable(db);
		createShoppingListItemTable(db);	
		createLoggingTable(db);	
		createParameterTable(db);
		createItemMessageTable(db);
	}

	/**
	 * Each step i migrates from version i to i+1; for example old 6 and new 9 runs cases 6, 7 and
	 * 8, reaching version 9. Steps below 4 match only the default and change nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for(int i = oldVersion; i < newVersion; i++)
		{
			switch(i)
			{
				case 4:					
					migrateToVersion5(db);
					break;
				case 5:
					migrateToVersion6(db);
					break;
				case 6:
					migrateToVersion7(db);
					break;
				case 7:
					migrateToVersion8(db);
					break;
				case 8:
					migrateToVersion9(db);
					break;
				default:
					break;
			}
		}

		// Running onCreate afterwards creates any table still missing; IF NOT EXISTS leaves
		// existing tables and their data untouched.
		onCreate(db);
	}


	private void migrateToVersion5(SQLiteDatabase db)
	{
		MDCLogger.log("Updating Data Model. Version 4 => 5", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		// SQLite needs a default to add a NOT NULL column, so existing rows receive 1 here.
		db.execSQL("ALTER TABLE shopping_data ADD COLUMN IsVisible INTEGER DEFAULT 1 NOT NULL");
	}

	private void migrateToVersion6(SQLiteDatabase db)
	{
		MDCLogger.log("Updating Data Model. Version 5 => 6", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		db.execSQL("ALTER TABLE session_data ADD COLUMN ActiveShoppingList INTEGER DEFAULT -1 NOT NULL");
	}

	private void migrateToVersion7(SQLiteDatabase db)
	{
		MDCLogger.log("Updating Data Model. Version 6 => 7", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		createParameterTable(db);
	}

	private void migrateToVersion8(SQLiteDatabase db)
	{
		MDCLogger.log("Updating Data Model. Version 7 => 8", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		// Existing items get a deposit of 0 and existing totals the text '0'.
		db.execSQL("ALTER TABLE shopping_data ADD COLUMN Deposit INTEGER DEFAULT 0 NOT NULL");
		db.execSQL("ALTER TABLE totals_data ADD COLUMN Deposit TEXT DEFAULT '0' NOT NULL");
	}

	private void migrateToVersion9(SQLiteDatabase db)
	{
		MDCLogger.log("Updating Data Model. Version 8 => 9", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		// Tables added by a migration use the same builder as onCreate, so both paths give
		// identical definitions.
		createItemMessageTable(db);
	}

}
