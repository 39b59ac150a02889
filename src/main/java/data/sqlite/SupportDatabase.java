/*
 * Database connection abstraction offering plain and bound SQL execution, cursor queries from
 * SQLiteQuery objects with optional cancellation, compiled statements, begin, mark-successful and
 * end transaction control, and path or attached-database lookup.
 */
package data.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable{

	void execSQL(String sql);

	Cursor query(String query);

	void endTransaction();

	void setTransactionSuccessful();

	boolean inTransaction();

	boolean isOpen();

	List<Pair<String, String>> getAttachedDbs();

	String getPath();

	void beginTransaction();

	Cursor query(SQLiteQuery suportSQLiteQ, CancellationSignal cancellationSignal);

	Cursor query(SQLiteQuery suportSQLiteQ);

	void execSQL(String sql, Object[] bindArgs);

	SQLiteStatement2 compileStatement(String sql);
}
