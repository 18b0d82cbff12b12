package com.obtatec.database.framework;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The configure of a table.
 */
public final class TableConfig {

    /**
     * Builder of TableConfig.
     */
    public static class Builder {

        private String mName;
        private Map<String, Column> mColumnMap = new HashMap<String, Column>();
        private String[] mPrimaryKeys;
        private String[] mIndexKeys;

        /**
         * Set the name of the table.
         *
         * @param name The new name.
         */
        public void setName(String name) {
            this.mName = name;
        }

        /**
         * Add a new column into the config.
         *
         * @param column The column will be add.
         */
        public void addColumn(Column column) {
            String columnName = column.getColumnName();
            // Column names are unique keys, so a second column with the same name throws instead
            // of replacing the first.
            if (mColumnMap.containsKey(columnName)) {
                throw new DatabaseRuntimeException("The column is exists!");
            }
            mColumnMap.put(columnName, column);
        }

        /**
         * Set the primay key(s) of the table.
         *
         * @param columns The columns will be primary.
         */
        public void setPrimaryKey(String... columns) {
            mPrimaryKeys = columns;
        }

        /**
         * Set the index key(s) of the table.
         *
         * @param columns The columns will be index.
         */
        public void setIndexKey(String... columns) {
            mIndexKeys = columns;
        }

        /**
         * Build a new TableConfig.
         *
         * @return A new TableConfig.
         */
        public TableConfig build() {
            checkName();
            checkPrimaryKeys();
            checkIndexKeys();

            TableConfig config = new TableConfig();
            config.mName = mName;
            // The map and key arrays are copied, so later builder calls leave the built config
            // unchanged.
            config.mColumnMap = new HashMap<String, Column>(mColumnMap);
            config.mPrimaryKeys = copyArrays(mPrimaryKeys);
            config.mIndexKeys = copyArrays(mIndexKeys);

            return config;
        }

        private void checkName() {
            if (TextUtils.isEmpty(mName)) {
                throw new IllegalArgumentException("Table name is empty!");
            }
        }

        private void checkPrimaryKeys() {
            if (mPrimaryKeys == null) {
                return; // no primary key.
            }
            if (mColumnMap == null) {
                throw new DatabaseRuntimeException(
                        "The primary column is not empty but column map is empty!");
            }
            for (String column : mPrimaryKeys) {
                if (!mColumnMap.containsKey(column)) {
                    throw new DatabaseRuntimeException("The primary column is not exists!");
                }
            }
            // Primary keys must name added columns, each appearing once.
            if (isDuplicate(mPrimaryKeys)) {
                throw new DatabaseRuntimeException("The primary column has duplicated!");
            }
        }

        private void checkIndexKeys() {
            if (mIndexKeys == null) {
                return;
            }
            if (mColumnMap == null) {
                throw new DatabaseRuntimeException(
                        "The index column is not empty but column map is empty!");
            }
            for (String column : mIndexKeys) {
                Column c = mColumnMap.get(column);
                if (c == null) {
                    throw new DatabaseRuntimeException("The index column '" + column
                            + "' is not exists!");
                }
                // Each index column must carry its own index name.
                if (TextUtils.isEmpty(c.getIndexName())) {
                    throw new DatabaseRuntimeException("Index name of the column is not exists!");
                }
            }
            if (isDuplicate(mIndexKeys)) {
                throw new DatabaseRuntimeException("The index column has duplicated!");
            }
        }

        private boolean isDuplicate(String[] array) {
            Set<String> set = new HashSet<String>();
            for (String s : array) {
                set.add(s);
            }
            // Duplicates make the set smaller: {"a","b","a"} gives 3 against 2.
            return array.length != set.size();
        }
    }

    /**
     * Only Builder.build creates instances, so mName is never empty.
     */
    private TableConfig() {}

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof TableConfig)) {
            return false;
        }

        TableConfig c = (TableConfig) o;
        if (!stringEquals(mName, c.mName)) {
            return false;
        }
        if (!mColumnMap.equals(c.mColumnMap)) {
            return false;
        }
        // Key arrays are compared in order, so the same keys listed in a different order make
        // configs unequal.
        if (!Arrays.equals(mPrimaryKeys, c.mPrimaryKeys)) {
            return false;
        }
        if (!Arrays.equals(mIndexKeys, c.mIndexKeys)) {
            return false;
        }

        return true;
    }

    private boolean stringEquals(String s1, String s2) {
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    @Override
    public int hashCode() {
        // Equal configs share a name, so hashing only the name stays consistent with equals. build
        // rejects an empty name, so mName is non-null here.
        return mName.hashCode();
    }

    /**
     * Get the name of the table.
     *
     * @return The name use for query.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the count of columns in this table.
     *
     * @return The count of columns.
     */
    public int getColumnCount() {
        return mColumnMap.size();
    }

    /**
     * Get collection of names of the all columns.
     *
     * @return The new collection contains columns names. If table has no columns, will return an
     *         empty collection.
     */
    public List<String> getColumnNames() {
        // Names come in HashMap order, not the order in which columns were added.
        return new ArrayList<String>(mColumnMap.keySet());
    }

    public List<Column> getColumns() {
        // Columns also come in HashMap order, and SimpleCache uses this order for its row layout.
        return new ArrayList<Column>(mColumnMap.values());
    }

    public Column getColumn(String columnName) {
        return mColumnMap.get(columnName);
    }

    public String[] getPrimaryKeys() {
        // Returns a fresh copy, or null when no primary key was set.
        return copyArrays(mPrimaryKeys);
    }

    public String[] getIndexKeys() {
        return copyArrays(mIndexKeys);
    }

    /**
     * This is a shallow copy; String elements are immutable, so callers cannot change the config
     * through it.
     */
    private static String[] copyArrays(String[] array) {
        if (array == null) {
            return null;
        }
        String[] copy = new String[array.length];
        System.arraycopy(array, 0, copy, 0, array.length);
        return copy;
    }

    private String mName;
    private Map<String, Column> mColumnMap;
    private String[] mPrimaryKeys;
    private String[] mIndexKeys;

    @Override
    public String toString() {
        return super.toString() + ": " + mName;
    }

}
