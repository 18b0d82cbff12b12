package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

/**
 * 数据表的缓存包装类.
 */
public final class CacheTable extends Table {

    private Table mBase;
    private Cache mCache;

    /**
     * Instantiates a new cache table.
     *
     * @param table the table
     * @param provider the provider
     */
    public CacheTable(Table table, CacheProvider provider) {
        super(table.getConfig());
        mBase = table;
        // The base table is handed to the cache as its Querier, so the cache can read from the
        // base itself.
        mCache = provider.newCache(table, table.getConfig());
    }

    /**
     * Begin transaction.
     */
    public void beginTransaction() {
        mCache.beginTransaction();
    }

    /**
     * Sets the transaction successful.
     */
    public void setTransactionSuccessful() {
        mCache.setTransactionSuccessful();
    }

    /**
     * End transaction.
     */
    public void endTransaction() {
        mCache.endTransaction();
    }

    /**
     * Insert.
     *
     * @param values the values
     * @return the long
     */
    @Override
    public long insert(final ContentValues values) {
        // The cache sees the values first. An id of 0 or less skips the base insert and is
        // returned as the result.
        long id = mCache.insert(values);
        if (id > 0) {
            long insert = mBase.insert(values);
            id = mCache.insertResult(insert);
        }
        return id;
    }

    /**
     * Update.
     *
     * @param values the values
     * @param where the where
     * @return the int
     */
    @Override
    public int update(final ContentValues values, final Where where) {
        // Only a count of exactly zero skips the base update; a negative count still reaches the
        // base.
        int count = mCache.update(values, where);
        if (count != 0) {
            int update = mBase.update(values, where);
            count = mCache.updateResult(update);
        }
        // The Where is recycled on every path, including when the base was skipped, and only after
        // both cache and base have used it.
        recycle(where);
        return count;
    }

    /**
     * Delete.
     *
     * @param where the where
     * @return the int
     */
    @Override
    public int delete(final Where where) {
        int count = mCache.delete(where);
        if (count != 0) {
            int delete = mBase.delete(where);
            count = mCache.deleteResult(delete);
        }
        recycle(where);
        return count;
    }

    /**
     * Query. 缓存未命中时查询原表.
     *
     * @param columns the columns
     * @param where the where
     * @param group the group
     * @param having the having
     * @param order the order
     * @param limit the limit
     * @return the cursor
     */
    @Override
    public Cursor query(final String[] columns, final Where where,
            final Group group,final Having having, final Order order, final Limit limit) {
        Cursor cursor = mCache.query(columns, where, group, having, order, limit);
        // The base is queried only on a cache miss. queryResult decides which cursor the caller
        // finally gets.
        if (null == cursor) {
            Cursor query = mBase.query(columns, where, group, having, order, limit);
            cursor = mCache.queryResult(query);
        }

        recycle(where);

        return cursor;
    }

    private void recycle(final Where where) {

        if (null != where) {
            where.recycle();
        }
    }
}
