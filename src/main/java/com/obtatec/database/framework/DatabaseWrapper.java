/*
 * Base decorator that passes each Database call on to the wrapped database, while AbstractDatabase
 * keeps its own per-name registry of the tables it hands out. newTable fetches the table from the
 * wrapped database, so subclasses can override it to decorate that table. A null database is
 * rejected at construction.
 */
package com.obtatec.database.framework;

/**
 * 缓存数据库包装 <br>
 * 当前包装类是原数据库的简单包装,<br>
 * 不会改变原有数据库相关的任何配置和处理<br>
 */
public abstract class DatabaseWrapper extends AbstractDatabase {

    private final Database mDatabase;

    /**
     * 数据库包装类
     * 
     */
    public DatabaseWrapper(Database database) {
        if (database == null) {
            throw new DatabaseRuntimeException("Database is null!");
        }
        mDatabase = database;
    }

    @Override
    Table newTable(TableConfig config) {
        // The wrapped database's getTable applies its own name and config check; this wrapper's
        // registry then stores the result, decorated or not.
        return mDatabase.getTable(config);
    }

    @Override
    public boolean isTableExist(String tableName) {
        return mDatabase.isTableExist(tableName);
    }

    @Override
    public void deleteTable(String tableName) {
        mDatabase.deleteTable(tableName);
    }


    @Override
    public boolean isIndexExist(String tableName, String indexName) {
        return mDatabase.isIndexExist(tableName, indexName);
    }



    @Override
    public void close() throws DatabaseException {
        mDatabase.close();
    }


    @Override
    public void beginTransaction() {
        // Only passed on here; subclasses such as CacheDatabase add their per-table hooks after
        // calling this.
        mDatabase.beginTransaction();
    }


    @Override
    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }


    @Override
    public void endTransaction() {
        mDatabase.endTransaction();
    }
}
