package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库功能接口定义
 *
 */
public interface DatabaseFunction {

    /**
     * 插入数据
     * 
     * @param table
     * @param values
     * @return
     */
    long insert(Table table, ContentValues values);

    /**
     * 更新数据
     * 
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    int update(Table table, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * 删除数据
     * 
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     */
    int delete(Table table, String whereClause, String[] whereArgs);

    /**
     * 查询
     * 
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    Cursor query(Table table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit);

}
