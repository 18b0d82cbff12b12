/*
 * Turns query objects into SQL text and passes it to a DatabaseFunction, so one table class serves
 * both the SQLite and the provider back ends. For update, delete and query, the Where tree is
 * first rendered into a clause with ? placeholders and an argument list. Both are stored on the
 * Where, read back for the call, and the Where is then recycled. Order and Limit are rendered into
 * the text SQLite's query call expects for sort order and limit.
 */
package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.cloud.gpe.utils.LogUtils;
import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SQLTable extends Table {
	private static final String TAG = SQLTable.class.getSimpleName();
	
	private DatabaseFunction mFunction;
	
	public SQLTable(DatabaseFunction function, TableConfig config) {
		super(config);
		// The check follows super(config) because the superclass call must come first in a
		// constructor.
		if (config == null) {
			throw new DatabaseRuntimeException("TableConfig is null!");
		}
		
		mFunction = function;
	}
	
	@Override
	public long insert(ContentValues values) {
		return mFunction.insert(this, values);
	}
	
	@Override
	public int update(ContentValues values, Where where) {
		// executeWhere must run before getSql and getWhereArgs, since those only read the clause
		// and arguments it stores on the Where.
		executeWhere(where);
		int count = mFunction.update(this, values, getSql(where), getWhereArgs(where));
		// recycle runs only after the function call has taken the clause and arguments.
		recycle(where);
		return count;
	}
	
	@Override
	public int delete(Where where) {
		executeWhere(where);
		int count = mFunction.delete(this, getSql(where), getWhereArgs(where));
		recycle(where);
		return count;
	}
	
	@Override
	public Cursor query(String[] columns, Where where, Group group, Having having,
			Order order, Limit limit) {
		executeWhere(where);
		Cursor c = mFunction.query(this, columns, getSql(where), getWhereArgs(where),
				getSql(group), getSql(having), getSql(order), getSql(limit));
		recycle(where);
		return c;
	}
	
	private void recycle(Where where) {
		if (where != null) {
			where.recycle();
		}
	}
	
	private void executeWhere(Where where) {
		if (where == null)
			return;
		
		// The whole tree is written into one builder and one argument list, so the ? marks and the
		// arguments stay in the same order.
		StringBuilder builder = new StringBuilder();
		List<String> args = new ArrayList<String>();
		executeWhere(where, builder, args);
		String sql = builder.toString();
		String[] argArray = args.toArray(new String[args.size()]);
		LogUtils.d(TAG, "Where sql: " + sql + ", " + Arrays.toString(argArray));
		
		where.setWhereClause(sql);
		where.setWhereArgs(argArray);
	}
	
	private void executeWhere(Where where, StringBuilder builder, List<String> args) {
		switch (where.getType()) {
		case SINGLE:
			executeSingleWhere(where, builder, args);
			break;
		case GROUP:
			executeGroupWhere(where, builder, args);
			break;
		default:
			throw new DatabaseRuntimeException("Unknow type: " + where.getType());
		}
	}
	
	/**
	 * Example: key age, GREATER_THAN, value "30" appends "age>?" and adds "30" to args, so the
	 * value is bound as a string, never pasted into the SQL.
	 */
	private void executeSingleWhere(Where where, StringBuilder builder, List<String> args) {
		builder.append(where.getKey());
		switch (where.getSingleType()) {
		case EQUALS:
			builder.append("=");
			break;
		case GREATER_THAN:
			builder.append(">");
			break;
		case LESSER_THAN:
			builder.append("<");
			break;
		case EQUALS_OR_GREATER_THAN:
			builder.append(">=");
			break;
		case EQUALS_OR_LESSER_THAN:
			builder.append("<=");
			break;
		default:
			throw new IllegalArgumentException("Unsupported type: " + where.getSingleType());
		}
		builder.append("?");
		
		args.add(where.getValue());
	}
	
	/**
	 * Example: AND of age>30 and name=bob gives "(age>? and name=?)" with args ["30", "bob"]; each
	 * group adds its own parentheses, so nested groups keep their grouping. A group must have at
	 * least one sub-where, since the first one is read unconditionally.
	 */
	private void executeGroupWhere(Where where, StringBuilder builder, List<String> args) {
		Where[] subWheres = where.getSubWheres();
		String connector;
		switch (where.getGroupType()) {
		case AND:
			connector = " and ";
			break;
		case OR:
			connector = " or ";
			break;
		default:
			throw new IllegalArgumentException("Unsupported type: " + where.getGroupType());
		}
		
		builder.append('(');
		executeWhere(subWheres[0], builder, args);
		for (int i = 1; i < subWheres.length; i++) {
			builder.append(connector);
			executeWhere(subWheres[i], builder, args);
		}
		builder.append(')');
	}

	private String getSql(Where where) {
		if (where == null)
			return null;

		return where.getWhereClause();
	}
	
	private String[] getWhereArgs(Where where) {
		if (where == null)
			return null;

		return where.getWhereArgs();
	}

	private String getSql(Group group) {
		return null;
	}
	
	private String getSql(Having having) {
		return null;
	}
	
	/**
	 * A null Order or one with no columns gives no sort order. Columns {a, b} with isDesc true
	 * give "a,b DESC".
	 */
	private String getSql(Order order) {
		if (order == null)
			return null;
		
		String[] columns = order.getColumns();
		if (columns == null || columns.length == 0)
			return null;
		
		StringBuilder builder = new StringBuilder();
		builder.append(columns[0]);
		for (int i = 1, count = columns.length; i < count; i++) {
			builder.append(",");
			builder.append(columns[i]);
		}
		
		if (order.isDesc()) {
			builder.append(" DESC");
		} else {
			builder.append(" ASC");
		}
		
		String sql = builder.toString();
		LogUtils.d(TAG, "Order sql: " + sql);
		return sql;
	}
	
	/**
	 * A negative offset yields just the count, such as "10"; offset 20 and count 10 yield "20,10",
	 * which SQLite reads as skip 20 rows and then return 10.
	 */
	private String getSql(Limit limit) {
		if (limit == null)
			return null;
		
		int offset = limit.getOffset();
		int count = limit.getCount();
		
		String sql;
		if (offset < 0) {
			sql = String.valueOf(count);
		} else {
			sql = offset + "," + count;
		}
		LogUtils.d(TAG, "Limit sql: " + sql);
		return sql;
	}
	
}
