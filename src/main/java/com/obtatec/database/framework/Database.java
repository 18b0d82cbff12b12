package com.obtatec.database.framework;

/**
 * 缓存数据库接口声明
 *
 * 
 */
public interface Database {

    /**
     * 获取缓存Table
     * 
     * @param config
     * @return
     */
    Table getTable(TableConfig config);

    /**
     * 是否存在表
     * 
     * @param name
     * @return
     */
    boolean isTableExist(String name);

    /**
     * 删除表
     * 
     * @param name
     */
    void deleteTable(String name);

    /**
     * 是否存在指定表的索引
     * 
     * @param tableName 表
     * @param indexName 索引
     * @return
     */
    boolean isIndexExist(String tableName, String indexName);


    /**
     * 关闭数据库
     */
    void close() throws DatabaseException;


    /**
     * 数据库開始事务
     */
    void beginTransaction();


    /**
     * 数据库事务完成
     */
    void setTransactionSuccessful();


    /**
     * 结束数据库操作
     */
    void endTransaction();
}
