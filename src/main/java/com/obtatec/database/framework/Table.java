package com.obtatec.database.framework;

import android.database.Cursor;

import com.obtatec.database.framework.query.Where;

/**
 * The table in SQLite.
 */
public abstract class Table implements Querier, DatabaseExecuter {

    private final TableConfig mConfig;

    /**
     * Construction a new instance with a config.
     * @param config Table configure.
     */
    public Table(TableConfig config) {
        mConfig = config;
    }

    final TableConfig getConfig() {
        return mConfig;
    }

    @Override
    public Cursor query() {
        // Reads the whole table: no condition, with every other query part null.
        return query(null);
    }

    public Cursor query(Where where) {
        return query(null, where, null, null, null, null);
    }

}
