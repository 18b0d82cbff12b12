package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

/**
 * Thread safety {@link com.obtatec.database.framework.Table}
 */
public final class SyncTable extends Table {

    /**
     * Every call goes to mBase under mLock. Passing one lock to several SyncTables serializes them
     * against each other.
     */
    private final DatabaseExecuter mBase;
    private final Object mLock;

    /**
     * Create a SyncTable will use an new lock.
     * @param base The table to create a thread safety table.
     */
    public SyncTable(Table base) {
        this(base, null);
    }

    /**
     * Create a SyncTable will at the lock.
     * @param base The table to create a thread safety table.
     * @param lock The lock use in this table, if the lock is null, it will be create.
     */
    public SyncTable(Table base, Object lock) {
        // Uses the base table's config, so both describe the same table.
        super(base.getConfig());
        mBase = base;
        mLock = lock == null ? new Object() : lock;
    }

    @Override
    public long insert(ContentValues values) {
        synchronized (mLock) {
            return mBase.insert(values);
        }
    }

    @Override
    public int update(ContentValues values, Where where) {
        synchronized (mLock) {
            return mBase.update(values, where);
        }
    }

    @Override
    public int delete(Where where) {
        synchronized (mLock) {
            return mBase.delete(where);
        }
    }

    @Override
    public Cursor query(String[] columns, Where where, Group group, Having having, Order order,
            Limit limit) {
        synchronized (mLock) {
            // Only creating the cursor happens under the lock; the caller reads it after the lock
            // is released.
            return mBase.query(columns, where, group, having, order, limit);
        }
    }

}
