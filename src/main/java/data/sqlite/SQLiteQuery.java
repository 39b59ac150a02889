/*
 * Pairs a query's SQL with a bind step that fills a SQLiteProgram2 statement.
 */
package data.sqlite;

/**
 * A query's SQL text and the way its arguments are bound.
 */
public interface SQLiteQuery {

	String getSql();

	void bind(SQLiteProgram2 statement);
}
