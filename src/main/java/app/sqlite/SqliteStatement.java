package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import data.sqlite.f_2;

/**
 * Keeps its own typed reference because the execute calls exist only on SQLiteStatement, not on
 * SQLiteProgram.
 */
class SqliteStatement extends SqliteProgramBinder implements f_2 {

  private final SQLiteStatement statement;

  SqliteStatement(SQLiteStatement statement) {
    super(statement);
    this.statement = statement;
  }

  @Override
  public long d0() {
    return this.statement.executeInsert();
  }

  @Override public int s() {
    return this.statement.executeUpdateDelete();
  }
}
