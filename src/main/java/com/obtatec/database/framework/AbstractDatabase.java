/*
 * Keeps at most one Table per table name in a map guarded by the map's own monitor. getTable
 * returns the stored table when its config matches, rejects a different config under the same
 * name, and otherwise asks the subclass's newTable to build one and stores it. tables() gives
 * callers a snapshot copy of the registered tables.
 */
package com.obtatec.database.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库基础实现,按表名管理表
 */
abstract class AbstractDatabase implements Database {
    private final Map<String, Table> mTables = new HashMap<String, Table>();

    @Override
    public final Table getTable(TableConfig config) {
        // Lookup and insert run under one lock, so two threads asking for the same name get the
        // same Table instance rather than two.
        synchronized (mTables) {
            String name = config.getName();
            Table table = mTables.get(name);
            if (table != null){
                // A second request for a name must carry an equal config; a different config under
                // the same name throws instead of replacing the stored table.
                if (config.equals(table.getConfig())) {
                    return table;
                } else {
                    throw new DatabaseRuntimeException("The table name is multiplicity!");
                }
            }

            table = newTable(config);
            mTables.put(name, table);
            return table;
        }
    }

    /**
     * 创建表实现
     * 
     * @param config
     */
    abstract Table newTable(TableConfig config);

    /**
     * 获取全部表
     * 
     * @return
     */
    List<Table> tables() {
        synchronized (mTables) {
            Collection<Table> values = mTables.values();
            // The copy is made under the lock, so callers can iterate it while other threads keep
            // registering tables through getTable.
            List<Table> list = new ArrayList<Table>(values);
            return list;
        }
    }

}
