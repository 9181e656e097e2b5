// Stand-in for SQLCipher for Android's SQLiteDatabase. SQLCipher's native library cannot load on
// the JVM, so this hands on to Android's own SQLite (Robolectric's) and opens files without a key
// only. It cannot decrypt: a non-empty key fails the way a keyed open of a file SQLCipher cannot
// read does, with SQLiteException. Android's SQLite errors are passed on as SQLiteException too;
// a file that is not a database is not replaced by an empty one (Android's default on corruption).
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;

public class SQLiteDatabase {
	public static final int NO_LOCALIZED_COLLATORS = 0x10;
	public static final int CREATE_IF_NECESSARY = 0x10000000;

	/**
	 * Leaves a corrupt file in place, so the open fails instead of starting an empty database.
	 */
	private static final DatabaseErrorHandler KEEP_FILE = new DatabaseErrorHandler() {
		@Override
		public void onCorruption(android.database.sqlite.SQLiteDatabase database) {
		}
	};

	private final android.database.sqlite.SQLiteDatabase database;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * There is no native library to load.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
		if (password != null && password.length() > 0) {
			throw new SQLiteException("file is encrypted or is not a database: " + path);
		}
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, KEEP_FILE));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	public void close() {
		database.close();
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		try {
			return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage());
		}
	}
}
