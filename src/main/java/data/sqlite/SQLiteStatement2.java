/*
 * Statement interface that adds insert and update/delete execution to SQLiteProgram2 binding.
 */
package data.sqlite;

/**
 * A compiled statement that binds like SQLiteProgram2 and then executes.
 */
public interface SQLiteStatement2 extends SQLiteProgram2 {

	long executeInsert();

	int executeUpdateDelete();
}
