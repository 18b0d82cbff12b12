/*
 * Checks the provider-backed Database, which routes table calls to a content provider;
 * SettingsProviderStub is registered under Providers.AUTHOURITY before each test. The tests cover
 * direct reads and writes, and transactions that hold writes back until a successful end. They
 * also cover the table-management calls, which throw, and a table-to-URI map whose tables must
 * each be mapped and whose batch fails when two URIs are mixed.
 */
package com.obtatec.database.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obtatec.cloud.gpe.constants.Providers;
import com.obtatec.database.framework.query.Where;
import com.obtatec.stubs.SettingsProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProviderDatabaseTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SettingsProviderStub.class, Providers.AUTHOURITY);
    }

    /**
     * Every test table uses the provider's id, package and switch columns, with the id as primary
     * key; only the name varies, which matters for the mapped database.
     */
    private static TableConfig config(String name) {
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName(name);
        Column.Builder column = new Column.Builder();
        config.addColumn(column.setColumnName(Providers.Column._ID)
                .setAttribute(Column.Attribute.INTEGER).build());
        config.addColumn(column.setColumnName(Providers.Column.PACKAGE)
                .setAttribute(Column.Attribute.STRING).build());
        config.addColumn(column.setColumnName(Providers.Column.SWITCH)
                .setAttribute(Column.Attribute.INTEGER).build());
        config.setPrimaryKey(Providers.Column._ID);
        return config.build();
    }

    private static ContentValues app(String packagename, int enable) {
        ContentValues values = new ContentValues();
        values.put(Providers.Column.PACKAGE, packagename);
        values.put(Providers.Column.SWITCH, enable);
        return values;
    }

    private static Where packageIs(String packagename) {
        return Where.obtain(Where.SingleType.EQUALS, Providers.Column.PACKAGE, packagename);
    }

    /**
     * Counts every row through an unfiltered query and closes the cursor before returning.
     */
    private static int count(Table table) {
        Cursor cursor = table.query();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void tableCallsGoThroughTheProvider() {
        Table table = DatabaseFactory.newProviderDatabase(mContext, Providers.CONTENT_URI)
                .getTable(config(Providers.DB_TABLE));
        // Outside a transaction, insert returns the provider's new row id, here 1 and then 2.
        assertEquals(1, table.insert(app("com.a", 1)));
        assertEquals(2, table.insert(app("com.b", 0)));

        Cursor cursor = table.query(packageIs("com.b"));
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(Providers.Column.SWITCH)));
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertEquals(1, table.update(app("com.b", 1), packageIs("com.b")));
        // After the update both rows have switch 1, so the delete removes 2 rows and leaves the
        // table empty.
        assertEquals(2, table.delete(Where.obtain(Where.SingleType.EQUALS,
                Providers.Column.SWITCH, "1")));
        assertEquals(0, count(table));
    }

    @Test
    public void transactionAppliesItsWritesInOneBatch() {
        Database database = DatabaseFactory.newProviderDatabase(mContext, Providers.CONTENT_URI);
        Table table = database.getTable(config(Providers.DB_TABLE));
        database.beginTransaction();
        try {
            // Transactions do not nest: a second begin throws DatabaseRuntimeException.
            database.beginTransaction();
            fail("nested transaction");
        } catch (DatabaseRuntimeException expected) {
        }
        // Inside a transaction, writes are held back: each returns 0, and none is visible until
        // the transaction ends.
        assertEquals(0, table.insert(app("com.a", 1)));
        assertEquals(0, table.insert(app("com.b", 1)));
        assertEquals(0, table.delete(packageIs("com.b")));
        assertEquals(0, count(table));
        database.setTransactionSuccessful();
        database.endTransaction();
        // The held writes ran in order: com.a and com.b were inserted and then com.b was deleted,
        // which leaves one row.
        assertEquals(1, count(table));

        database.beginTransaction();
        table.insert(app("com.c", 1));
        // Ending without setTransactionSuccessful discards the held insert, so the count stays 1.
        database.endTransaction();
        assertEquals(1, count(table));
        try {
            // A second end with no open transaction throws DatabaseRuntimeException.
            database.endTransaction();
            fail("no transaction");
        } catch (DatabaseRuntimeException expected) {
        }
    }

    @Test
    public void tableManagementIsUnsupported() {
        Database database = DatabaseFactory.newProviderDatabase(mContext, Providers.CONTENT_URI);
        try {
            database.isTableExist(Providers.DB_TABLE);
            fail("isTableExist");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            database.isIndexExist(Providers.DB_TABLE, "index");
            fail("isIndexExist");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            database.deleteTable(Providers.DB_TABLE);
            fail("deleteTable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void mappedTablesNeedOneAuthorityForABatch() {
        Map<String, Uri> tableToUri = new HashMap<String, Uri>();
        tableToUri.put("apps", Providers.CONTENT_URI);
        Database database = DatabaseFactory.newProviderDatabase(mContext, tableToUri);
        Table table = database.getTable(config("apps"));
        database.beginTransaction();
        table.insert(app("com.a", 1));
        database.setTransactionSuccessful();
        database.endTransaction();
        assertEquals(1, count(table));
        try {
            // Only tables named in the map can be opened; any other name throws
            // DatabaseRuntimeException.
            database.getTable(config("unmapped"));
            fail("unmapped table");
        } catch (DatabaseRuntimeException expected) {
        }

        tableToUri.put("old", Providers.CONTENT_URI_OLD_VERSION);
        database = DatabaseFactory.newProviderDatabase(mContext, tableToUri);
        table = database.getTable(config("apps"));
        // The provider still holds com.a, inserted through the first database, so this direct
        // insert returns id 2.
        assertEquals(2, table.insert(app("com.b", 1)));
        database.beginTransaction();
        table.insert(app("com.c", 1));
        try {
            // With the second URI in the map, the test expects marking the batch successful to
            // throw UnsupportedOperationException, as a batch needs one authority.
            database.setTransactionSuccessful();
            fail("two authorities");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
