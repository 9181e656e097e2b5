/*
 * Manages one shopping trip's SQLCipher database, whose file is downloaded from the session's URL
 * into the app's files directory. initDatabaseFromWeb downloads on a new thread or the caller's,
 * opens the file through initDatabase, then sends an app-wide broadcast with a Success flag.
 * initDatabase asks the delegate whether a passphrase is needed, replaces any earlier handle and
 * deletes a file that cannot be opened.
 */
package com.sytevel.selfscan.internal;

import android.content.Intent;

import com.sytevel.selfscan.MDCSelfscan;
import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;
import com.sytevel.selfscan.helpers.logger.RemoteLogger;
import com.sytevel.selfscan.util.MDCStringExtensions;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class OfflineDatabase {
	
	private SQLiteDatabase database;
	private FileDownloader downloader;
	private ShoppingTrip session;
	private DatabaseDelegate delegate;
	
	/**
	 * Asked on every initDatabase call whether the file is encrypted; a null delegate is treated
	 * as answering false.
	 */
	public interface DatabaseDelegate
	{
		public boolean useEncryptedDatabase();
	}
	
	public OfflineDatabase(ShoppingTrip session, DatabaseDelegate delegate) {
		this.downloader = new FileDownloader();
		this.session = session;
		this.database = null;
		this.delegate = delegate;
		
		// SQLCipher's native libraries must be loaded before openDatabase, so this runs in the
		// constructor, ahead of any initDatabase call.
		SQLiteDatabase.loadLibs(MDCSelfscan.sharedInstance().getApplication().getApplicationContext());
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	
	public FileDownloader getDownloader() {
		return downloader;
	}



	public ShoppingTrip getSession()
	{
		return session;
	}

	
	/**
	 * Returns false without opening anything when the session's file is absent, and false when
	 * opening throws; otherwise it returns whether the new handle reports open.
	 */
	public boolean initDatabase() 
    {
		boolean useEncryption = false;
		
		if(delegate != null)
			useEncryption = delegate.useEncryptedDatabase();
		else
			MDCLogger.log("initDatabase(): delegate is null", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		
		boolean success = false;
		if(FileDownloader.fileExists(MDCSelfscan.sharedInstance().getApplication(), getSession().getDatabasePath())) 
    	{
    		try {
    			MDCLogger.log("Opening offline database at path " + getDatabaseFilePath(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);

				String pass = "";
				
				// A passphrase from AesCipher is used only when the delegate asked for encryption.
				if(useEncryption)
				{
					MDCLogger.log("Use encrypted database", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
					pass = AesCipher.decrypt("6DBFE485CCB6CD2AC6B3F03E15A7A3D7");
				}
				
    			
    			// A handle from an earlier open is closed before it is replaced.
    			if (database != null)
    				database.close();
    			database = SQLiteDatabase.openDatabase(getDatabaseFilePath(), pass, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    			success = database.isOpen();
    		} catch (SQLiteException e) {
    			MDCLogger.log("Failed to open database (corrupted or encrypted).", MDCLoggerLevel.MDCLOGGERLEVELERROR);
    			FileDownloader.deleteFile(MDCSelfscan.sharedInstance().getApplication(), getSession().getDatabasePath());
    		}
    		
    		return success;
    	}

    	return success;
    }
	
	/**
	 * The session stores a path relative to the app's files directory; SQLCipher needs the
	 * absolute path built here.
	 */
	private String getDatabaseFilePath()
	{
		return MDCSelfscan.sharedInstance().getApplication().getFilesDir()  + "/" + getSession().getDatabasePath();
	}

	public void initDatabaseFromWeb()
	{
		initDatabaseFromWeb(false);
	}
	
	
	/**
	 * Does nothing when the session has no database URL. Inside the Runnable, download, open and
	 * broadcast run in that order, and any exception still sends a broadcast with Success false.
	 */
	public void initDatabaseFromWeb(boolean synchronous)
	{
		if(!MDCStringExtensions.isNullOrEmpty(getSession().getDatabaseUrl()))
		{
			Thread thread = new Thread(new Runnable() {
				      @Override
				      public void run() {
				          String msg = "Downloading offline database from url: " + getSession().getDatabaseUrl();
				          MDCLogger.log(msg, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
				          RemoteLogger.sharedInstance().log(msg);

				          try {
				        	  getDownloader().download(getSession().getDatabaseUrl(), getSession().getDatabasePath(), MDCSelfscan.sharedInstance().getApplication());
				        	  
				        	  boolean didFinish = initDatabase();
				        	  broadcastDownloadFinished(didFinish);
				        							        	  
				        	} catch (Exception e) {
				        		e.printStackTrace();
				        		MDCLogger.log("Error downloading offline database: " + e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
				        		broadcastDownloadFinished(false);
				        	}
				      }
			});
			
			// Thread.run executes the Runnable on the calling thread without starting a new one,
			// so a synchronous call returns only after the broadcast is sent.
			if(synchronous)
			{
				thread.run();
			}
			else
			{
				thread.start();
			}
		}
	}
	

	/**
	 * Checks that a handle exists, not that it is still open.
	 */
	public boolean isAvailable()
	{
		return FileDownloader.fileExists(MDCSelfscan.sharedInstance().getApplication(), getSession().getDatabasePath()) && database != null;
	}

	
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	
	public void setDownloader(FileDownloader downloader) {
		this.downloader = downloader;
	}

	public void setSession(ShoppingTrip session) {
		this.session = session;
	}
	
	
	private void broadcastDownloadFinished(boolean didFinish)
	{
		MDCLogger.log("Broadcasting MDC_OFFLINE_DATABASE_DOWNLOAD_DID_FINISH", MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		// Receivers read the boolean extra Success to learn whether the downloaded file was
		// opened.
		Intent intent = new Intent("com.mdc-international.OFFLINE_DATABASE_DOWNLOAD_DID_FINISH");
		intent.putExtra("Success", didFinish);
		
		MDCSelfscan.sharedInstance().getApplication().sendBroadcast(intent);
		
	}
	

}
