package data.sqlite;

import java.io.Closeable;

/**
 * Binds values to a program; indices are 1-based.
 */
public interface SQLiteProgram2 extends Closeable {
	/**
	 * Index 1 is the first placeholder, matching the counter start in bindAll.
	 */
	void bindLong(int index, long value);

	void bindBlob(int index, byte[] value);

	void bindString(int index, String value);

	void bindNull(int index);

	void bindDouble(int index, double value);
}
