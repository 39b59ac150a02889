/*
 * Adds the execute calls of SQLiteStatement2 on top of the inherited bind forwarding, keeping its
 * own typed reference because the parent holds the same object privately as a plain SQLiteProgram.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import data.sqlite.SQLiteStatement2;

class SqliteStatement extends SqliteProgramBinder implements SQLiteStatement2 {

  private final SQLiteStatement statement;

  SqliteStatement(SQLiteStatement statement) {
    super(statement);
    this.statement = statement;
  }

  @Override
  public long executeInsert() {
    return this.statement.executeInsert();
  }

  @Override public int executeUpdateDelete() {
    return this.statement.executeUpdateDelete();
  }
}
