// Stand-in for SQLCipher for Android's SQLiteException: the unchecked exception its database
// methods throw.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
	public SQLiteException(String error) {
		super(error);
	}
}
