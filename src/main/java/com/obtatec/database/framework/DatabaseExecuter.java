package com.obtatec.database.framework;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

/**
 * 数据库操作执行者,定义查询基本接口，
 * 
 */
public interface DatabaseExecuter {

    /**
     * 插入数据
     * 
     * @param values 数据键值对
     * @return 返回插入的数据ID 如果大于0,插入成功,否则插入失败
     */
    long insert(ContentValues values);

    /**
     * 更新数据
     * 
     * @param values 数据键值对
     * @param where 更新筛选条件
     * @return 更新的数据的数量 ,如果大于0,更新成功,否则更新失败
     */
    int update(ContentValues values, Where where);

    /**
     * 删除数据
     * 
     * @param where 删除筛选条件
     * @return 删除的数据的数量 ,如果大于0,删除成功,否则删除失败
     */
    int delete(Where where);

    /**
     * 查询
     * 
     * @param columns 投影数据列,当为null时查询全部列
     * @param where 筛选条件
     * @param group 聚类
     * @param having 聚类筛选条件
     * @param order 排序
     * @param limit 限定
     * @return cursor
     */
    Cursor query(String[] columns, Where where, Group group, Having having, Order order, Limit limit);

}
