package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import data.sqlite.d_2;

/**
 * Thin adapter: each bind call goes straight to the wrapped SQLiteProgram, and indexes are
 * SQLite's 1-based parameter positions.
 */
class SqliteProgramBinder implements d_2 {

  private final SQLiteProgram program;

  SqliteProgramBinder(SQLiteProgram program) {
    this.program = program;
  }

  @Override
  public void K(int index, long value) {
    this.program.bindLong(index, value);
  }

  @Override
  public void V(int index, byte[] value) {
    this.program.bindBlob(index, value);
  }

  /**
   * Closes the wrapped program, so no bind call may follow.
   */
  @Override
  public void close() {
    this.program.close();
  }

  @Override
  public void q(int index, String value) {
    this.program.bindString(index, value);
  }

  @Override
  public void x(int index) {
    this.program.bindNull(index);
  }

  @Override
  public void z(int index, double value) {
    this.program.bindDouble(index, value);
  }
}
