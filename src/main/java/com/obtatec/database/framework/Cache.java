/*
 * Base for a cache placed in front of a table: the four operations act as a gate consulted before
 * the real table, and the *Result methods let a subclass see or replace the real table's results.
 * By default every write is let through, every query counts as a miss and the transaction hooks do
 * nothing, so a subclass overrides only what it intercepts.
 */
package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

/**
 * 缓存实现
 */
public abstract class Cache implements DatabaseExecuter {

    @Override
    public long insert(ContentValues values) {
        // Any positive value lets CacheTable go on to insert into the underlying table; zero or
        // less makes it skip the real insert and return this value.
        return 1L;
    }


    @Override
    public int update(ContentValues values, Where where) {
        // Nonzero means proceed: CacheTable then runs the real update and passes its count to
        // updateResult.
        return 1;
    }


    @Override
    public int delete(Where where) {
        return 1;
    }


    @Override
    public Cursor query(String[] columns, Where where, Group group,
            Having having, Order order, Limit limit) {
        // Null marks a miss, which makes CacheTable query the underlying table and hand that
        // cursor to queryResult.
        return null;
    }

    /**
     * 处理原有插入接口返回的结果
     * 
     * @param result 插入的数据ID
     * @return
     */
    public long insertResult(long result) {
        // Returns the underlying table's result unchanged; overrides can adjust the value or
        // update cached data here.
        return result;
    }

    /**
     * 处理原有更新接口返回的结果
     * 
     * @param result 更新的数据数量
     * @return
     */
    public int updateResult(int result) {
        return result;
    }

    /**
     * 处理原有删除接口返回的结果
     * 
     * @param result 删除的数据数量
     * @return
     */
    public int deleteResult(int result) {
        return result;
    }

    /**
     * 处理原有查询接口返回的结果
     *
     * @param result
     */
    public Cursor queryResult(Cursor result) {
        return result;
    }

    /**
     * 数据库开始事务时调用
     */
    public void beginTransaction() {

    }

    /**
     * 数据库事务完成时调用
     */
    public void setTransactionSuccessful() {

    }

    /**
     * 数据库结束事务时调用
     */
    public void endTransaction() {

    }

}
