/*
 * Keeps one lazily created, process-wide handle to a writable Android SQLite database, opened
 * through OfflineDatabaseHelper at schema version 9 so tables are created or migrated on first
 * open. Store classes reach it through sharedInstance().getDatabase(). An SQLiteException while
 * opening is wrapped in MDCErrorException, which sharedInstance logs instead of rethrowing.
 */
package com.sytevel.selfscan.internal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

public class DatabaseManager {
	private SQLiteDatabase database;
	private OfflineDatabaseHelper helper;
	private String databaseName = "database.db3";
	
	protected static DatabaseManager instance;
	
	/**
	 * Returns null when construction threw; since instance stays null, the next call tries to open
	 * the database again.
	 */
	public static DatabaseManager sharedInstance()
	{
		if(instance == null)
		{
			try {
				instance = new DatabaseManager();
			} catch (MDCErrorException e) {
				MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
			}
		}
		
		return instance;
	}
	
	public SQLiteDatabase getDatabase()
	{
		return database;
	}

	private DatabaseManager() throws MDCErrorException {
		openDatabase(false);
    }

    
    private boolean openDatabase(boolean isRetry) throws MDCErrorException {
    	
    	boolean success = true;
    	
    	MDCLogger.log("Initializing database", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

		try {
    		// Version 9 is the target handed to onUpgrade, so raising it needs a matching
    		// migration case there.
    		helper = new OfflineDatabaseHelper(MDCSelfscan.sharedInstance().getApplication(), "database.db3", 9);
    		database = helper.getWritableDatabase();    		

    		if(FileDownloader.fileExists(MDCSelfscan.sharedInstance().getApplication(), databaseName))
        	{
        		MDCLogger.log("Database exists at path " + databaseName, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);       		
        	}
        	else
        	{
        		MDCLogger.log("Database does not exist at path " + databaseName, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
        		
        		if(database == null)
            		MDCLogger.log("Database is null: " + databaseName, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
        	}
    		
    		return success;
    	} catch (SQLiteException e) {
    		throw new MDCErrorException("Failed to open database. MDCError: " + e.getMessage(), MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
    	}
	}
    
}
