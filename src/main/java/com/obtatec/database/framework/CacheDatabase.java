/*
 * Wraps a Database so that each table it hands out is a CacheTable built with the given
 * CacheProvider. Each transaction call goes to the wrapped database first and is then passed to
 * the cache of every table registered so far. Tables first requested after beginTransaction do not
 * receive that begin call.
 */
package com.obtatec.database.framework;

import java.util.List;

/**
 * 数据库的缓存包装类.
 * 
 */
public class CacheDatabase extends DatabaseWrapper {
    private final CacheProvider mProvider;

    /**
     * Instantiates a new cache database.
     *
     * @param database the database
     * @param provider the provider
     */
    public CacheDatabase(Database database, CacheProvider provider) {
        super(database);
        mProvider = provider;
    }

    @Override
    public Table newTable(TableConfig config) {
        // The table comes from the wrapped database's getTable; AbstractDatabase then stores the
        // CacheTable returned here under the table's name.
        Table table = super.newTable(config);
        return new CacheTable(table, mProvider);
    }


    @Override
    public void beginTransaction() {
        super.beginTransaction();
        List<Table> tables = tables();
        for (Table table : tables) {
            // The cast holds because newTable in this class only ever returns CacheTable
            // instances, and those are all that tables() lists.
            CacheTable cache = (CacheTable) table;
            cache.beginTransaction();
        }
    }


    @Override
    public void setTransactionSuccessful() {
        super.setTransactionSuccessful();
        List<Table> tables = tables();
        for (Table table : tables) {
            CacheTable cache = (CacheTable) table;
            cache.setTransactionSuccessful();
        }
    }


    @Override
    public void endTransaction() {
        super.endTransaction();
        List<Table> tables = tables();
        for (Table table : tables) {
            CacheTable cache = (CacheTable) table;
            cache.endTransaction();
        }
    }



}
