/*
 * Describes a query condition as a tree. A SINGLE node holds a comparison, a key and a value, and
 * a GROUP node joins child conditions with AND or OR. Instances come only from the static obtain
 * factories, which reuse objects from a small shared free list. Calling recycle on a root returns
 * that node and all of its children to the list. The SQLite clause and its arguments are not built
 * here; other code stores them through the setters.
 */
package com.obtatec.database.framework.query;

import android.text.TextUtils;

import java.util.Arrays;

public class Where {

	public enum Type { SINGLE, GROUP }
	public enum SingleType { GREATER_THAN, LESSER_THAN, EQUALS_OR_GREATER_THAN, EQUALS_OR_LESSER_THAN, EQUALS }
	public enum GroupType { AND, OR }

	/**
	 * Upper bound on pooled instances; recycled objects beyond ten are left to the garbage
	 * collector.
	 */
	private static final int MAX_POOL_SIZE = 10;
	
	/**
	 * Head of the free list, linked through mNext; sPoolSize counts its entries, and both change
	 * only while POOL_LOCK is held.
	 */
	private static Where sPool;
	private static final Object POOL_LOCK = new Object();
	private static int sPoolSize = 0;
	
	private Where mNext;
	private Type mType;
	private SingleType mSingleType;
	private String mKey;
	private String mValue;
	private GroupType mGroupType;
	private Where[] mWheres;
	private String mWhereClause;
	private String[] mWhereArgs;
	
	/**
	 * Pops the pool head when one exists, otherwise allocates; a reused object still has the
	 * fields that recycle cleared.
	 */
	private static final Where obtain() {
		synchronized (POOL_LOCK) {
			if (sPool != null) {
				Where where = sPool;
				sPool = where.mNext;
				where.mNext = null;
				sPoolSize--;
				return where;
			} else {
				return new Where();
			}
		}
	}
	
	/**
	 * Pushes onto the free list unless ten entries are already held; callers must hold POOL_LOCK,
	 * as recycle does.
	 */
	private static void addPool(Where w) {
		if (sPoolSize < MAX_POOL_SIZE) {
			w.mNext = sPool;
			sPool = w;
			sPoolSize++;
		}
	}
	
	/**
	 * 创建一个新的用于描述单种数据库操作的Where对象。
	 * @param singleType Where的条件。
	 * @param key 数据库字段名称
	 * @param value 数据库字段期望值
	 * @return 用于描述单种数据库操作的Where对象。
	 */
	public static final Where obtain(SingleType singleType, String key, String value) {
		if (singleType == null) {
			throw new NullPointerException("SingleType is null!");
		}
		
		// Null and zero-length keys and values are both refused, each with a NullPointerException
		// rather than IllegalArgumentException.
		if (TextUtils.isEmpty(key)) {
			throw new NullPointerException("Key is empty!");
		}
		
		if (TextUtils.isEmpty(value)) {
			throw new NullPointerException("Value is empty!");	
		}
		
		Where where = obtain();
		where.mType = Type.SINGLE;
		where.mSingleType = singleType;
		where.mKey = key;
		where.mValue = value;
		return where;
	}
	
	/**
	 * 创建一个新的用于描述多个Where组合的Where对象。
	 * @param groupType Where的条件。
	 * @param wheres Where的条件。
	 * @return 用于描述多个Where组合的Where对象。
	 */
	public static final Where obtain(GroupType groupType, final Where... wheres ) {
		// Same rule as the single factory: a null type, a null array or a zero-length array all
		// throw NullPointerException.
		if (groupType == null) {
			throw new NullPointerException("GroupType is null!");
		}
		
		if (wheres == null) {
			throw new NullPointerException("Wheres is null!");
		}
		
		if (wheres.length == 0) {
			throw new NullPointerException("Wheres is empty!");
		}
		
		// The varargs array is kept by reference, so its nodes become children of this group and
		// are recycled with it.
		Where where = obtain();
		where.mType = Type.GROUP;
		where.mGroupType = groupType;
		where.mWheres = wheres;
		return where;
	}
	
	private Where() {
	}
	
	public Type getType() {
		return mType;
	}
	
	public SingleType getSingleType() {
		return mSingleType;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public String getValue() {
		return mValue;
	}
	
	public GroupType getGroupType() {
		return mGroupType;
	}
	
	public Where[] getSubWheres() {
		return mWheres;
	}
	
	/**
	 * 获得Where转换成SQLite的Where子句。
	 * @return Where转换成SQLite的Where子句
	 */
	public String getWhereClause() {
		return mWhereClause;
	}
	
	public void setWhereClause(String whereClause) {
		mWhereClause = whereClause;
	}
	
	/**
	 * 获得Where转换成SQLite的Where子句参数。
	 * @return Where转换成SQLite的Where子句参数
	 */
	public String[] getWhereArgs() {
		return mWhereArgs;
	}
	
	public void setWhereArgs(String[] whereArgs) {
		mWhereArgs = whereArgs;
	}
	
	/**
	 * 回收Where对象。
	 */
	public void recycle() {
		// Clears every field so that a reused instance carries no state from its previous use.
		mType = null;
		mSingleType = null;
		mKey = null;
		mValue = null;
		mGroupType = null;
		mWhereClause = null;
		mWhereArgs = null;
		
		// Children are recycled first, depth first, so one call on the root returns a whole tree;
		// no node may be used afterwards.
		if (mWheres != null) {
			for (Where w : mWheres) {
				w.recycle();
			}
			mWheres = null;
		}
		
		// The duplicate scan and the push run under one lock, so two threads cannot insert the
		// same object twice.
		synchronized (POOL_LOCK) {
			// An instance already in the pool, e.g. a child shared by two groups, is not added again.
			for (Where w = sPool; w != null; w = w.mNext) {
				if (w == this) {
					return;
				}
			}
			
			addPool(this);
		}	
	}
	
	@Override
	public String toString() {
		// Yields, for example, "Where: SINGLE, EQUALS, age, 3, null, null" for a single node; a
		// group lists its children through Arrays.toString.
		StringBuilder builder = new StringBuilder();
		builder.append("Where: ");
		builder.append(mType);
		builder.append(", ");
		builder.append(mSingleType);
		builder.append(", ");
		builder.append(mKey);
		builder.append(", ");
		builder.append(mValue);
		builder.append(", ");
		builder.append(mGroupType);
		builder.append(", ");
		builder.append(Arrays.toString(mWheres));
		return builder.toString();
	}
}
