package com.obtatec.database.framework.query;

/**
 * Holds an offset and a count, both fixed once the object is built.
 */
public class Limit {
	private final int mOffset;
	private final int mCount;
	
	/**
	 * 构造一个新的Limit，并指定其最大返回的记录数。
	 * @param count 最大返回的记录数
	 */
	public Limit(int count) {
		// Uses -1 as the offset, so getOffset returns -1 when only a count was given.
		this(-1, count);	}
	
	/**
	 * 构造一个新的Limit，并指定返回记录的启始位置、最大返回的记录数。
	 * @param offset 返回记录的启始位置
	 * @param count 最大返回的记录数
	 */
	public Limit(int offset, int count) {
		mOffset = offset;
		mCount = count;
	}
	
	/**
	 * 获得返回记录的启始位置。
	 * @return 返回记录的启始位置
	 */
	public int getOffset() {
		return mOffset;
	}
	
	/**
	 * 获得最大返回的记录数。
	 * @return 最大返回的记录数。
	 */
	public int getCount() {
		return mCount;
	}

	@Override
	public String toString() {
		return "Limit: Offset = " + mOffset + ", Count = " + mCount;
	}
}
