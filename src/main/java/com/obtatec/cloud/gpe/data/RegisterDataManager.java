/*
 * Stores RegisterData records in the "app_register" table through the obtatec database framework.
 * The constructor gets the table once from a schema of package name, rid and state, and every
 * method works through that table. Insert, update and delete locate a row by package name. Lookups
 * go by package name or rid and return the first match or null. Every cursor opened here is closed
 * in a finally block.
 */
package com.obtatec.cloud.gpe.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.cloud.gpe.core.common.bean.RegisterData;
import com.obtatec.cloud.gpe.utils.LogUtils;
import com.obtatec.database.framework.Column;
import com.obtatec.database.framework.Database;
import com.obtatec.database.framework.DatabaseUtils;
import com.obtatec.database.framework.Table;
import com.obtatec.database.framework.TableConfig;
import com.obtatec.database.framework.query.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegisterDataManager {
	private static final String TAG = RegisterDataManager.class.getSimpleName();

	private static final String TABLE_NAME = "app_register";
	private static final String COLUMN_PACKAGENAME = "packagename";
	private static final String COLUMN_RID = "rid";
	private static final String COLUMN_STATE = "state";

	private Table mTable;

	/**
	 * The table is obtained once from getConfig's schema and shared by every method.
	 */
	public RegisterDataManager(Database database) {
		mTable = database.getTable(getConfig());
	}

	private TableConfig getConfig() {
		TableConfig.Builder config = new TableConfig.Builder();

		config.setName(TABLE_NAME);

		Column.Builder column = new Column.Builder();
		column.setColumnName(COLUMN_PACKAGENAME).setAttribute(
				Column.Attribute.STRING);
		config.addColumn(column.build());
		column.setColumnName(COLUMN_RID).setAttribute(Column.Attribute.STRING)
				.setIndexName("register_rid");
		config.addColumn(column.build());
		column.setColumnName(COLUMN_STATE).setAttribute(
				Column.Attribute.INTEGER).setNotNull(true).setDefaultValue("0");
		config.addColumn(column.build());

		// The package name is the primary key, giving one row per package. The rid gets an index
		// so queryByRid can use it.
		config.setPrimaryKey(COLUMN_PACKAGENAME);
		config.setIndexKey(COLUMN_RID);

		return config.build();
	}

	public long insert(RegisterData data) {
		LogUtils.trace(data + "");

		ContentValues values = new ContentValues();
		values.put(COLUMN_PACKAGENAME, data.getPackagename());
		values.put(COLUMN_STATE, data.getState());
		values.put(COLUMN_RID, data.getRid());

		return mTable.insert(values);
	}

	/**
	 * Only state and rid change. The row is found by the record's package name, which itself is
	 * not rewritten.
	 */
	public int update(RegisterData data) {
		LogUtils.trace(data + "");

		ContentValues values = new ContentValues();
		values.put(COLUMN_STATE, data.getState());
		values.put(COLUMN_RID, data.getRid());

		Where where = Where.obtain(Where.SingleType.EQUALS, COLUMN_PACKAGENAME,
				data.getPackagename());

		return mTable.update(values, where);
	}

	/**
	 * Only the package name is used for the match; state and rid are ignored.
	 */
	public int delete(RegisterData data) {
		LogUtils.trace(data + "");

		Where where = Where.obtain(Where.SingleType.EQUALS, COLUMN_PACKAGENAME,
				data.getPackagename());

		return mTable.delete(where);
	}

	public RegisterData queryByPackagename(String packagename) {
		Where where = Where.obtain(Where.SingleType.EQUALS, COLUMN_PACKAGENAME,
				packagename);
		return queryByColumn(where);
	}
	
	/**
	 * rid is not unique in the schema, so when rows share a rid only the first returned row comes
	 * back.
	 */
	public RegisterData queryByRid(String rid) {
		Where where = Where.obtain(Where.SingleType.EQUALS, COLUMN_RID, rid);
		return queryByColumn(where);
	}
	
	private RegisterData queryByColumn(Where where) {
		LogUtils.trace(where + "");
		List<RegisterData> datas = query(where);
		// Both no rows and a null list give null, so callers must treat null as "not registered".
		if (datas != null && !datas.isEmpty()) {
			return datas.get(0);
		} else {
			return null;
		}
	}

	/**
	 * No condition on rid is applied, so the count is the number of rows mTable.query() returns.
	 */
	public int getRidCount() {
		Cursor c = null;
		try {
			c = mTable.query();
			return c.getCount();
		} finally {
			DatabaseUtils.closeCursor(c);
		}
	}

	public List<RegisterData> query() {
		LogUtils.trace();
		// Passes a null Where to the shared reader.
		return query(null);
	}

	private List<RegisterData> query(Where where) {
		Cursor c = null;
		try {
			c = mTable.query(where);
			int count = c.getCount();
			// Returns the immutable empty list, so callers must not add to the result.
			if (count == 0) {
				return Collections.emptyList();
			}

			List<RegisterData> result = new ArrayList<RegisterData>(count);
			// If a column is missing, this throws IllegalArgumentException, and the finally block
			// still closes the cursor.
			int stateTypeIndex = c.getColumnIndexOrThrow(COLUMN_STATE);
			int packagenameIndex = c.getColumnIndexOrThrow(COLUMN_PACKAGENAME);
			int ridIndex = c.getColumnIndexOrThrow(COLUMN_RID);
			
			RegisterData data = null;
			// count is above zero here, so moveToFirst lands on a row and the loop reads each row
			// once until after the last one.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				data = new RegisterData();
				data.setState(c.getInt(stateTypeIndex));
				data.setPackagename(c.getString(packagenameIndex));
				data.setRid(c.getString(ridIndex));
				
				LogUtils.d(TAG, data.toString());
				
				result.add(data);
				
				c.moveToNext();
			}

			return result;
		} finally {
			DatabaseUtils.closeCursor(c);
		}
	}
}
