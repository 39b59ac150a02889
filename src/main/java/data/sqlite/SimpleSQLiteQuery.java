package data.sqlite;

/**
 * A SQLite query with optional bind arguments.
 */
public final class SimpleSQLiteQuery implements SQLiteQuery{
	private final String query;
	private final Object[] bindArgs;

	/**
	 * Creates a query without bind arguments.
	 * @param query The query string.
	 */
	public SimpleSQLiteQuery(String query) {
		this(query, null);
	}

	/**
	 * Creates a query with the given bind arguments.
	 * @param query The query string.
	 * @param bindArgs The arguments bound to the query, may be null.
	 */
	public SimpleSQLiteQuery(String query, Object[] bindArgs) {
		this.query = query;
		this.bindArgs = bindArgs;
	}

	@Override
	public String getSql() {
		return query;
	}

	@Override
	public void bind(SQLiteProgram2 statement) {
		bindAll(statement, bindArgs);
	}

	/**
	 * Binds elements in array order to 1-based indices. A null array binds nothing, while a null
	 * element binds SQL NULL.
	 */
	public static void bindAll(SQLiteProgram2 program, Object[] bindArgs) {
		if (bindArgs == null) {
			return;
		}
		int p = 1;
		for (Object arg : bindArgs) {
			bindArgument(program, p++, arg);
		}
	}

	private static void bindArgument(SQLiteProgram2 program, int index, Object arg) {
		if (arg == null) {
			program.bindNull(index);
		} else if (arg instanceof byte[]) {
			program.bindBlob(index, (byte[]) arg);
		} else if (arg instanceof Float) {
			// Float is widened to double, since SQLiteProgram2 has no float binding.
			program.bindDouble(index, (Float) arg);
		} else if (arg instanceof Double) {
			program.bindDouble(index, (Double) arg);
		} else if (arg instanceof Long) {
			program.bindLong(index, (Long) arg);
		} else if (arg instanceof Integer) {
			// Integer, Short and Byte are all widened to long.
			program.bindLong(index, (Integer) arg);
		} else if (arg instanceof Short) {
			program.bindLong(index, (Short) arg);
		} else if (arg instanceof Byte) {
			program.bindLong(index, (Byte) arg);
		} else if (arg instanceof String) {
			program.bindString(index, (String) arg);
		} else if (arg instanceof Boolean) {
			// Binding boolean as long
			Boolean bool = (Boolean) arg;
			// true binds 1 and false binds 0.
			program.bindLong(index, bool ? 1 : 0);
		} else {
			// Any other type, such as Character, fails here and stops the binding loop.
			throw new IllegalArgumentException("Cannot bind " + arg + " at index "
					+ index + " Supported types: null, byte[], float, double, long, int, short, byte," +
					" string");
		}
	}
}
