package com.obtatec.database.framework.query;

import java.util.Arrays;

/**
 * Holds the columns to sort by and the direction, both fixed once the object is built.
 */
public class Order {
	private final String[] mColumns;
	private final boolean mIsDesc;

	/**
	 * 构造一个新的Order，并指定排序方向与排序的字段。
	 * @param isDesc true 降序，false 升序
	 * @param columns 排序的字段
	 */
	public Order(boolean isDesc, String... columns) {
		mIsDesc = isDesc;
		mColumns = columns == null ? null : columns.clone();
	}

	/**
	 * 获得排序的字段。
	 * @return 排序的字段
	 */
	public String[] getColumns() {
		return mColumns == null ? null : mColumns.clone();
	}

	/**
	 * 是否降序。
	 * @return true 降序，false 升序
	 */
	public boolean isDesc() {
		return mIsDesc;
	}

	@Override
	public String toString() {
		return "Order: Columns = " + Arrays.toString(mColumns) + ", Desc = " + mIsDesc;
	}
}
