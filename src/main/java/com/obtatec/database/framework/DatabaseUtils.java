/*
 * Static SQLite helpers: existence checks for tables and indexes, built as count queries over
 * sqlite_master, dropping a table, listing a table's index and column names, and close helpers
 * that accept null for cursors, databases and open helpers. Most operations have an
 * SQLiteOpenHelper overload that takes helper.getReadableDatabase() and goes to the SQLiteDatabase
 * form. SQLException raised by the existence checks and listings is logged and turned into false
 * or a possibly null set rather than thrown.
 */
package com.obtatec.database.framework;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obtatec.cloud.gpe.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据库对工具类
 *
 */
public class DatabaseUtils {

    // 单引号转义,防止名称拼接进SQL字面量时被注入
    private static String escape(String value) {
        // Trims the name, then doubles single quotes so it stays inside the quoted SQL literal: "
        // a'b " becomes "a''b".
        return value.trim().replace("'", "''");
    }

    private static final String getCheckTableSql(String name) {
        // The count of sqlite_master rows of type table with this name; check reads a count above
        // 0 as existing.
        String sql = "select count(*) as c from sqlite_master where type='table' and name='" + escape(name) + "'";
        return sql;
    }

    private static final String getCheckIndexSql(String tableName, String indexName) {
        // The index must also belong to the given table, so an index of the same name on another
        // table counts as absent.
        String sql =
                "select count(*) as c from sqlite_master where type='index' and name='" + escape(indexName)
                        + "' and tbl_name='" + escape(tableName) + "'";
        return sql;
    }
    /**
     * Checks if the specified table exists in this database.
     * 
     * @param name 
     * @return True if the table exists in this database.
     */
    public static final boolean isTableExist(SQLiteOpenHelper helper, String name) {
        // A null or empty name answers false without touching the database.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String sql = getCheckTableSql(name);
        return check(helper, sql);
    }

    /**
     * Checks if the specified table exists in this database.
     * 
     * @param name 
     * @return True if the table exists in this database.
     */
    public static final boolean isTableExist(SQLiteDatabase db, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String sql = getCheckTableSql(name);
        return check(db, sql);
    }


    public static final void deleteTable(SQLiteOpenHelper helper, String name) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        // Unlike the existence checks, the name is placed into the statement as given, with no
        // trimming or quoting, and any SQLException from execSQL reaches the caller.
        String sql = "drop table " + name;
        helper.getReadableDatabase().execSQL(sql, new String[0]);
    }

    public static final void deleteTable(SQLiteDatabase db, String name) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        String sql = "drop table " + name;
        db.execSQL(sql, new String[0]);
    }


    public static final boolean isIndexExist(SQLiteOpenHelper helper, String tableName, String indexName) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(indexName)) {
            return false;
        }
        String sql = getCheckIndexSql(tableName, indexName);
        return check(helper, sql);

    }


    public static final boolean isIndexExist(SQLiteDatabase db, String tableName, String indexName) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(indexName)) {
            return false;
        }
        String sql = getCheckIndexSql(tableName, indexName);
        return check(db, sql);

    }

    private static boolean check(SQLiteOpenHelper helper, String sql) {
        return check(helper.getReadableDatabase(), sql);
    }

    private static boolean check(SQLiteDatabase db, String sql) {
        // The cursor stays null if rawQuery throws; closeCursor in finally accepts null.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // The count query yields one row whose first column is the count; a cursor with no row
            // also answers false.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (SQLException e) {
            // After logging, control falls through to return false, so a failed check reads the
            // same as "does not exist".
            LogUtils.w(e);
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    public static final Set<String> getAllIndexes(SQLiteOpenHelper helper, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return getAllIndexes2(helper.getReadableDatabase(), name);
    }

    public static final Set<String> getAllIndexes(SQLiteDatabase db, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return getAllIndexes2(db, name);
    }

    private static final Set<String> getAllIndexes2(SQLiteDatabase db, String name) {
        Cursor cursor = null;
        Set<String> set = null;
        try {
            String columnName = "name";
            cursor = db.query("sqlite_master", new String[]{columnName}, "tbl_name=? and type=?",
                    new String[] {name, "index"}, null, null, null, null);
            // The initial capacity comes from the column count, which is 1 here; it is only a
            // sizing hint and the set grows as indexes are added.
            int columnCount = cursor.getColumnCount();
            set = new HashSet<String>(columnCount);
            int i = cursor.getColumnIndexOrThrow(columnName);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // does not run and an empty set is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String indexName = cursor.getString(i);
                set.add(indexName);
                cursor.moveToNext();
            }

            return set;
        } catch (SQLException e) {
            LogUtils.w(e);
        } finally {
            closeCursor(cursor);
        }
        // Reached only after an SQLException: null if the query itself failed, or the names
        // gathered so far if reading rows failed.
        return set;
    }

    public static final  Set<String> getAllColumns(SQLiteOpenHelper helper, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return  getAllColumns2(helper.getReadableDatabase(), name);
    }

    public static final  Set<String> getAllColumns(SQLiteDatabase db, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return  getAllColumns2(db, name);
    }

    private static final Set<String> getAllColumns2(SQLiteDatabase db, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Cursor cursor = null;
        Set<String> set = null;
        try {
            // Limit "0" returns no rows, but the cursor still carries the table's column names,
            // which is all this method reads.
            cursor = db.query(name, null, null, null, null, null, null, "0");
            int columnCount = cursor.getColumnCount();
            set = new HashSet<String>(columnCount);
            for (int i = 0; i < columnCount; i++){
                set.add(cursor.getColumnName(i));
            }
            return set;
        } catch (SQLException e) {
            LogUtils.w(e);
        } finally {
            closeCursor(cursor);
        }

        // Reached only after an SQLException, where the set is null if the query failed and
        // otherwise the names already added.
        return set;
    }

    /**
     * Closes the cursor
     * 
     * @param cursor  The cursor
     */
    public static final void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped, so calling this twice or with null does
        // nothing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Closes the databases
     * 
     * @param databases 
     */
    public static final void closeDatabase(Database... databases) {
        // Covers an explicit null array; null elements inside it are skipped by the
        // single-database overload.
        if (databases == null) {
            return;
        }

        for (Database db : databases) {
            closeDatabase(db);
        }
    }

    /**
     * Closes the database
     * 
     * @param database 
     */
    public static final void closeDatabase(Database database) {
        if (database == null) {
            return;
        }

        try {
            database.close();
        } catch (DatabaseException e) {
            // The exception is logged rather than rethrown, so the varargs overload continues
            // closing the remaining databases.
            LogUtils.e(e);
        }
    }

    /**
     * Closes the helpers
     * 
     * @param helpers 
     */
    public static final void closeSQLiteOpenHelper(SQLiteOpenHelper... helpers) {
        if (helpers == null) {
            return;
        }

        for (SQLiteOpenHelper helper : helpers) {
            closeSQLiteOpenHelper(helper);
        }
    }

    /**
     * Closes the helper
     * 
     * @param helper 
     */
    public static final void closeSQLiteOpenHelper(SQLiteOpenHelper helper) {
        if (helper == null) {
            return;
        }

        helper.close();
    }
}
