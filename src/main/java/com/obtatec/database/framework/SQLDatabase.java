/*
 * Backs the database abstraction with a local SQLite file reached through a SQLiteOpenHelper.
 * newTable first checks a TableConfig and brings the schema in line with it: it creates a missing
 * table with its indexes, or adds any columns and indexes a present table lacks. It then returns
 * an SQLTable tied to a SQLiteFunction, which runs row operations on the same helper. Transaction
 * calls go to the helper's writable database, and the schema helpers build their SQL text from the
 * config's columns and keys.
 */
package com.obtatec.database.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtatec.cloud.gpe.utils.LogUtils;

import java.util.List;
import java.util.Set;

public final class SQLDatabase extends AbstractDatabase {
	private static final String TAG = SQLDatabase.class.getSimpleName();

	/**
	 * One helper serves both the schema code here and the SQLiteFunction, so both work on the same
	 * database.
	 */
	private SQLiteOpenHelper mHelper;
	private DatabaseFunction mFunction;
	
	public SQLDatabase(Context context, String name, int version) {
		// DatabaseHelper's onCreate and onUpgrade only log, so tables come into being only through
		// newTable.
		this(context, new DatabaseHelper(context, name, version));
	}

	public SQLDatabase(Context context, SQLiteOpenHelper helper) {
		mHelper = helper;
		mFunction = new SQLiteFunction(mHelper);
	}
	
	@Override
	public boolean isTableExist(String tableName) {
		return DatabaseUtils.isTableExist(mHelper, tableName);
	}
	
	@Override
	public void deleteTable(String tableName) {
		DatabaseUtils.deleteTable(mHelper, tableName);
	}
	
	@Override
	public boolean isIndexExist(String tableName, String indexName) {
		return DatabaseUtils.isIndexExist(mHelper, tableName, indexName);
	}
	
	@Override
	public void close() throws DatabaseException {
		mHelper.close();
	}
	
	@Override
	public void beginTransaction() {
		// SQLiteOpenHelper keeps returning the same open database, so begin, successful and end
		// all act on one connection.
		mHelper.getWritableDatabase().beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		mHelper.getWritableDatabase().setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		mHelper.getWritableDatabase().endTransaction();
	}

	@Override
	public Table newTable(TableConfig config) {
		// initTable runs on every call, so asking for a table also creates or extends it before
		// any row operation.
		initTable(config);
		return new SQLTable(mFunction, config);
	}


	/**
	 * A config must have at least one column and one primary key, or this throws before any SQL
	 * runs.
	 */
	private void initTable(TableConfig config) {
		// Check columns.
		if (config.getColumnCount() == 0) {
			throw new IllegalArgumentException("Columns is empty!");
		}
		
		// Check primary key.
		String[] keys = config.getPrimaryKeys();
		if (keys == null || keys.length == 0) {
			throw new DatabaseRuntimeException("PrimaryKeys is null!");
		}
		
		// Checking for the table first decides between a full create and only adding what is
		// missing.
		if (DatabaseUtils.isTableExist(mHelper, config.getName())) {
			updateTable(config);
		} else {
			createTable(config);
		}
	}

	private void createTable(TableConfig config) {
		LogUtils.trace();
		// Columns are created before indexes because each index refers to a column that must
		// already exist.
		createColumns(config);
		createIndexes(config);
	}
	
	private void createColumns(TableConfig config) {
		String sql = getCreateTableSql(config);
		LogUtils.v(TAG, "createTable: " + sql);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.execSQL(sql);
	}
	
	private String getCreateTableSql(TableConfig config) {
		List<Column> columns = config.getColumns();
		String[] primaryKeys = config.getPrimaryKeys();
		StringBuilder builder = new StringBuilder();
		// "if not exists" keeps the statement harmless if the table appeared after initTable
		// checked.
		builder.append("create table if not exists ");
		builder.append(config.getName());
		builder.append("(");

		// Example: table notes with single key _id (autoincrement integer) and a text column title
		// gives "create table if not exists notes(_id integer primary key autoincrement, title
		// text)".
		if (primaryKeys.length == 1) {
			// 单primary key.
			buildSinglePrimaryKey(config, columns, primaryKeys, builder);
		} else {
			// 多主键：如 primary key (_id, data)
			buildMultiPrimaryKey(columns, primaryKeys, builder);
		}
		
		builder.append(")");
		return builder.toString();
	}

	private void createIndexes(TableConfig config) {
		String tableName = config.getName();
		String[] indexKeys = config.getIndexKeys();
		// A null or empty index list means the table gets no indexes.
		if (indexKeys == null || indexKeys.length == 0) {
			LogUtils.v(TAG, "No index on table " + tableName + ".");
			return;
		}
		
		SQLiteDatabase db = mHelper.getWritableDatabase();
		
		for (String key : indexKeys) {
			// Each index key is looked up by name in the config, so it must name one of its
			// columns.
			Column column = config.getColumn(key);
			String sql = getCreateTableIndexSql(tableName, column);
			LogUtils.v(TAG, "createIndex: " + sql);
			db.execSQL(sql);
		}
	}

	private void buildSinglePrimaryKey(TableConfig config, List<Column> columns,
			String[] primaryKeys, StringBuilder builder) {
		// 第一个primary key 为唯一主键.
		Column column = config.getColumn(primaryKeys[0]);
		// SQLite accepts autoincrement only on an integer primary key, so the column's type must
		// be integer when isAutoincrement is set.
		columnToSql(column, builder);
		builder.append(" primary key");
		if (column.isAutoincrement()) {
			builder.append(" autoincrement");
		}
		
		// 其余字段作为普通的字段.
		String key = column.getColumnName();
		// The key column was already written above, so it is skipped by name to avoid declaring it
		// twice.
		for (Column otherColumn : columns) {
			if (key.equals(otherColumn.getColumnName()))
				continue;
			
			builder.append(", ");
			columnToSql(otherColumn, builder);
		}
	}

	private void buildMultiPrimaryKey(List<Column> columns, String[] primaryKeys,
			StringBuilder builder) {
		// 多主键支持：如 primary key (_id, data).
		for (Column c : columns) {
			columnToSql(c, builder);
			builder.append(", ");
		}
		
		builder.append("primary key (");
		builder.append(primaryKeys[0]);
		for (int i = 1; i < primaryKeys.length; i++) {
			builder.append(", ");
			builder.append(primaryKeys[i]);
		}
		builder.append(")");
	}
	
	/**
	 * Example: a unique column code with index name idx_code on table items gives "create unique
	 * index idx_code on items(code)".
	 */
	private String getCreateTableIndexSql(String tableName, Column column) {
		StringBuilder builder = new StringBuilder();
		builder.append("create ");
		if (column.isUnique()) {
			builder.append("unique ");
		}
		builder.append("index ");
		builder.append(column.getIndexName());
		builder.append(" on ");
		builder.append(tableName);
		builder.append("(");
		builder.append(column.getColumnName());
		builder.append(")");
		return builder.toString();
	}
	
	private void updateTable(TableConfig config) {
		LogUtils.trace();
		updateColumns(config);
		updateIndexes(config);
	}

	private void updateColumns(TableConfig config) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Names of the columns already in the table; each config column missing from this set is
		// added with alter table.
		Set<String> allColumns = DatabaseUtils.getAllColumns(db, config.getName());
		
		List<Column> newColumns = config.getColumns();
		for (Column c : newColumns) {
			if (!allColumns.contains(c.getColumnName())) {
				StringBuilder builder = new StringBuilder();
				builder.append("alter table ");
				builder.append(config.getName());
				builder.append(" add column ");
				// For a column tag of type text this runs "alter table notes add column tag text".
				// SQLite rejects an added not null column that has no default, so such a column
				// needs a default value.
				String sql = columnToSql(c, builder).toString();
				db.execSQL(sql);
			}
		}
	}
	
	private void updateIndexes(TableConfig config) {
		String tableName = config.getName();
		String[] indexKeys = config.getIndexKeys();
		if (indexKeys == null || indexKeys.length == 0) {
			LogUtils.v(TAG, "No index on table " + tableName + ".");
			return;
		}

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Present indexes are matched by index name, so an index whose name changes in the config
		// is created again under the new name.
		Set<String> existIndex = DatabaseUtils.getAllIndexes(db, tableName);
		LogUtils.d(TAG, "Table: " + tableName + ", Index: " + existIndex);
		
		for (String key : indexKeys) {
			Column column = config.getColumn(key);
			String indexName = column.getIndexName();
			if (!existIndex.contains(indexName)) {
				String sql = getCreateTableIndexSql(tableName, column);
				LogUtils.v(TAG, "createIndex: " + sql);
				db.execSQL(sql);
			}
		}
	}
	
	/**
	 * Returns the builder it was given so callers can chain it. A default is written only for not
	 * null columns, and its text is inserted as given, so a text default must already carry its
	 * own SQL quotes.
	 */
	private StringBuilder columnToSql(Column column, StringBuilder builder) {
		builder.append(column.getColumnName());
		builder.append(" ");
		
		Column.Attribute attribute = column.getAttribute();
		String attributeName = getAttributeName(attribute);
		builder.append(attributeName);
		if (column.isNotNull()) {
			builder.append(" not null");
			String defaultValue = column.getDefaultValue();
			if (defaultValue != null) {
				builder.append(" default ");
				builder.append(defaultValue);
			}
		}
		return builder;
	}

	private String getAttributeName(Column.Attribute attribute) {
		// Maps each attribute to the SQLite type name used in create and alter statements.
		switch (attribute) {
		case INTEGER:
			return "integer";
		case FLOAT:
			return "float";
		case STRING:
			return "text";
		case BLOB:
			return "blob";
		default:
			throw new DatabaseRuntimeException("Error attribute! " + attribute);
		}
	}

	/**
	 * Opens the file named in the constructor with no cursor factory.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtils.trace();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtils.trace("old: " + oldVersion + ", new: " + newVersion);
		}
		
	}

	/**
	 * Runs row operations against the table named by each Table's config: writes use the writable
	 * database, queries the readable one.
	 */
	private static class SQLiteFunction implements DatabaseFunction {
		private SQLiteOpenHelper mHelper;
		
		public SQLiteFunction(SQLiteOpenHelper helper) {
			mHelper = helper;
		}
		
		@Override
		public long insert(Table table, ContentValues values) {
			// A null nullColumnHack means an empty ContentValues cannot insert a row.
			// SQLiteDatabase.insert returns the new row id, or -1 on error.
			return mHelper.getWritableDatabase().insert(table.getConfig().getName(),
					null, values);
		}
		
		@Override
		public int update(Table table, ContentValues values, String selection,
				String[] selectionArgs) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			return db.update(table.getConfig().getName(), values, selection, selectionArgs);
		}
		
		@Override
		public int delete(Table table, String selection, String[] selectionArgs) {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			return db.delete(table.getConfig().getName(), selection, selectionArgs);
		}
		
		@Override
		public Cursor query(Table table, String[] columns, String selection,
				String[] selectionArgs, String groupBy, String having, String orderBy,
				String limit) {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			return db.query(table.getConfig().getName(), columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
		}

	}

}
