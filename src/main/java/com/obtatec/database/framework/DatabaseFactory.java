/*
 * Static entry points that assemble Database and Table implementations: plain SQLite databases,
 * ContentProvider-backed databases, and decorators that add a simple cache or thread
 * synchronization. A provider database gets a ProviderFunction that maps each table to a Uri,
 * either one fixed Uri or a per-name lookup map. Each decorator takes any Database or Table, so
 * they can be stacked. The factories only construct objects and open, create or check nothing.
 */
package com.obtatec.database.framework;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 缓存数据库工厂
 * <h1>注意：</h1>
 * <p>
 * <font color='#FF0000'>DatabaseFactory只是简单生成,不会进行任何处理</font>
 * </p>
 * 
 */
public class DatabaseFactory {

    /**
     * 创建SQL数据库
     * 
     * @param context
     * @param helper
     * @return
     */
    public static final Database newSQLDatabase(Context context, SQLiteOpenHelper helper) {
        return new SQLDatabase(context, helper);
    }

    /**
     * 创建SQL数据库
     * 
     * @param context
     * @param name 数据库名称
     * @param version 版本
     * @return
     */
    public static final Database newSQLDatabase(Context context, String name, int version) {
        return new SQLDatabase(context, name, version);
    }

    /**
     * 创建Provider数据库
     * 
     * @param context
     * @param uri
     * @return
     */
    public static final Database newProviderDatabase(Context context, Uri uri) {
        // Every table of this database is sent to the same Uri.
        ProviderDatabase.ProviderFunction f = new SingleProviderFunction(context, uri);
        ProviderDatabase database = new ProviderDatabase(f);
        return database;
    }

    /**
     * 创建Provider数据库
     * 
     * @param context
     * @param tableToUri 表名到 uri 的对应管理
     * @return
     */
    public static final Database newProviderDatabase(Context context,
            Map<String, Uri> tableToUri) {
        // Each table is routed by its name through the given map.
        ProviderDatabase.ProviderFunction f = new GroupProviderFunction(context, tableToUri);
        ProviderDatabase database = new ProviderDatabase(f);
        return database;
    }

    /**
     * 创建一个带简单缓存功能的数据库( SimpleCache )
     * 
     * @param database
     * @return
     */
    public static final Database newSimpleCacheDatabase(Database database) {
        // One shared provider instance is used, but newCache still creates a separate SimpleCache
        // for each table.
        return new CacheDatabase(database, SimpleCacheProvider.INSTANCE);
    }

    /**
     * 创建一个支持多线程同步操作数据的数据库
     * 
     * @param database 正常的数据库
     * @return
     */
    public static final Database newSyncDatabase(Database database) {
        // Uses per-table locks, since the one-argument SyncDatabase constructor passes
        // isGlobalLock false.
        return new SyncDatabase(database);
    }

    /**
     * 创建一个带简单缓存功能的数据表( SimpleCache )
     * 
     * @param table
     * @return
     */
    public static final DatabaseExecuter newSimpleCacheTable(Table table) {
        return new CacheTable(table, SimpleCacheProvider.INSTANCE);
    }

    /**
     * 创建一个支持多线程同步操作数据的数据表
     * 
     * @param table 正常的数据来源
     * @return
     */
    public static final DatabaseExecuter newSyncTable(Table table) {
        return new SyncTable(table);
    }

    // ----------------------------------------
    private static class SingleProviderFunction extends ProviderDatabase.ProviderFunction {

        private Uri mUri;

        public SingleProviderFunction(Context context, Uri uri) {
            super(context);
            mUri = uri;
        }

        @Override
        Uri getUri(Table table) {
            // The table argument is ignored: all tables share the single Uri.
            return mUri;
        }

        @Override
        String getAuthority() {
            return mUri.getAuthority();
        }

    }

    // ----------------------------------------
    private static class GroupProviderFunction extends ProviderDatabase.ProviderFunction {

        private Map<String, Uri> mTableToUri;
        private String mAuthority;

        public GroupProviderFunction(Context context, Map<String, Uri> tableToUri) {
            super(context);
            mTableToUri = tableToUri;
            // The authority is computed once from the map's contents at construction, so later
            // changes to the same map object do not update it.
            mAuthority = getAuthority(tableToUri);
        }

        private String getAuthority(Map<String, Uri> tableToUri) {
            List<Uri> list = new ArrayList<Uri>(tableToUri.values());
            if (list.isEmpty()) {
                return null;
            }

            String authority = list.get(0).getAuthority();
            if (authority == null) {
                return null;
            }

            int count = list.size();
            for (int i = 1; i < count; i++) {
                if (!authority.equals(list.get(i).getAuthority())) {
                    return null;
                }
            }

            return authority;
        }

        @Override
        Uri getUri(Table table) {
            String name = table.getConfig().getName();
            // Yields null for a table whose name is not a key in the map.
            return mTableToUri.get(name);
        }

        @Override
        boolean isSupport(TableConfig config) {
            // Only tables whose names appear in the map are supported.
            String name = config.getName();
            return mTableToUri.containsKey(name);
        }

        @Override
        String getAuthority() {
            // Without one common authority (an empty map, mixed or missing authorities), asking
            // for it throws UnsupportedOperationException.
            if (TextUtils.isEmpty(mAuthority)) {
                throw new UnsupportedOperationException();
            }

            return mAuthority;
        }

    }

    private static class SimpleCacheProvider implements CacheProvider {

        private static final SimpleCacheProvider INSTANCE = new SimpleCacheProvider();

        @Override
        public Cache newCache(Querier querier, TableConfig config) {
            return new SimpleCache(querier, config);
        }

    }

    private static class SyncDatabase extends DatabaseWrapper {

        /**
         * Null means each table locks on its own; a non-null object is one lock shared by every
         * table of this database.
         */
        private final Object mGlobalLock;

        /**
         * 构造每张表使用自己的锁的数据库
         * 
         * @param database
         */
        public SyncDatabase(Database database) {
            this(database, false);
        }

        /**
         * 构造自定义锁的数据库
         * 
         * @param database
         * @param isGlobalLock true 全局一个锁(变相的数据库锁); false 每张表都有自己的锁
         */
        public SyncDatabase(Database database, boolean isGlobalLock) {
            // A fresh Object makes a lock shared by this database's tables only, not with any
            // other SyncDatabase.
            this(database, isGlobalLock ? new Object() : null);
        }

        /**
         * 构造数据库
         * 
         * @param database
         * @param globalLock 全局锁; null 每张表都有自己的锁; 不为null 是共享的一个锁(变相的数据库锁)
         */
        public SyncDatabase(Database database, Object globalLock) {
            super(database);
            mGlobalLock = globalLock;
        }

        @Override
        public Table newTable(TableConfig config) {
            // The wrapped database's table is decorated with SyncTable using the chosen lock.
            Table table = super.newTable(config);
            return new SyncTable(table, mGlobalLock);
        }

    }


}
