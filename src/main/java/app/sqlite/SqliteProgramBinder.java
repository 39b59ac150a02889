/*
 * Adapts an Android SQLiteProgram to the SQLiteProgram2 interface by forwarding each bind and
 * close call unchanged to the wrapped program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import data.sqlite.SQLiteProgram2;

class SqliteProgramBinder implements SQLiteProgram2 {

  private final SQLiteProgram program;

  SqliteProgramBinder(SQLiteProgram program) {
    this.program = program;
  }

  @Override
  public void bindLong(int index, long value) {
    this.program.bindLong(index, value);
  }

  /**
   * Android's bindBlob and bindString reject null with IllegalArgumentException, so a null goes
   * through bindNull; bind indices start at 1.
   */
  @Override
  public void bindBlob(int index, byte[] value) {
    this.program.bindBlob(index, value);
  }

  @Override
  public void close() {
    this.program.close();
  }

  @Override
  public void bindString(int index, String value) {
    this.program.bindString(index, value);
  }

  @Override
  public void bindNull(int index) {
    this.program.bindNull(index);
  }

  @Override
  public void bindDouble(int index, double value) {
    this.program.bindDouble(index, value);
  }
}
