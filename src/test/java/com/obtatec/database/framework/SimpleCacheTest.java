/*
 * Checks the caching layers from DatabaseFactory against a SQLite item table filled in setUp: a
 * simple cache database, a simple cache table, and synchronized wrappers around them. Results are
 * compared row by row through rows, which renders each cell's type code and its long, double and
 * string readings. A cache cursor therefore has to match SQLite in types as well as values. The
 * tests check which queries come back as MemoryCursor, that writes made through the cache appear
 * in later reads, and that concurrent calls through a synchronized table all take effect.
 */
package com.obtatec.database.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleCacheTest {
    private Database mSqlDatabase;
    private Table mSqlTable;

    @Before
    public void setUp() {
        mSqlDatabase = DatabaseFactory.newSQLDatabase(RuntimeEnvironment.getApplication(),
                "cache.db", 1);
        mSqlTable = mSqlDatabase.getTable(itemConfig());
        for (int i = 1; i <= 5; i++) {
            // Rows 1 to 5 get name itemN, price N + 0.5 and a one-byte blob N. Row 6 has only its
            // id, so all its other cells are null and the cache must reproduce null cells too.
            insert(mSqlTable, i, "item" + i);
        }
        ContentValues nulls = new ContentValues();
        nulls.put("id", 6);
        mSqlTable.insert(nulls);
    }

    @After
    public void tearDown() {
        DatabaseUtils.closeDatabase(mSqlDatabase);
    }

    /** item(id integer key, name, price float, data blob). */
    private static TableConfig itemConfig() {
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName("item");
        Column.Builder column = new Column.Builder();
        config.addColumn(column.setColumnName("id").setAttribute(Column.Attribute.INTEGER)
                .build());
        config.addColumn(column.setColumnName("name").setAttribute(Column.Attribute.STRING)
                .build());
        config.addColumn(column.setColumnName("price").setAttribute(Column.Attribute.FLOAT)
                .build());
        config.addColumn(column.setColumnName("data").setAttribute(Column.Attribute.BLOB)
                .build());
        config.setPrimaryKey("id");
        return config.build();
    }

    private static long insert(DatabaseExecuter table, int id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("price", id + 0.5);
        values.put("data", new byte[] {(byte) id});
        return table.insert(values);
    }

    /** Each row as its cells' types and values, read by column name. */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<String>();
        String[] names = {"id", "name", "price", "data"};
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String name : names) {
                int i = cursor.getColumnIndexOrThrow(name);
                // The type code is written before the value, so a cell stored with a different
                // type fails the comparison even when its readings match.
                row.append(cursor.getType(i)).append(':');
                if (cursor.isNull(i)) {
                    row.append("null");
                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                    // Each blob holds one byte, so its first element is the whole value.
                    row.append(cursor.getBlob(i)[0]);
                } else {
                    row.append(cursor.getLong(i)).append('/').append(cursor.getDouble(i))
                            .append('/').append(cursor.getString(i));
                }
                row.append(' ');
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    private static Where priceAtLeast(String price) {
        return Where.obtain(Where.SingleType.EQUALS_OR_GREATER_THAN, "price", price);
    }

    @Test
    public void memoryQueriesGiveTheRowsOfSQLite() {
        Table cache = mCacheTable();
        Cursor all = cache.query();
        assertTrue(all instanceof MemoryCursor);
        assertEquals(rows(mSqlTable.query()), rows(all));

        // price >= 4 matches ids 4 and 5 (4.5 and 5.5), and name item1 adds id 1.
        Cursor selected = cache.query(Where.obtain(Where.GroupType.OR, priceAtLeast("4"),
                Where.obtain(Where.SingleType.EQUALS, "name", "item1")));
        assertTrue(selected instanceof MemoryCursor);
        assertEquals(rows(mSqlTable.query(Where.obtain(Where.GroupType.OR, priceAtLeast("4"),
                Where.obtain(Where.SingleType.EQUALS, "name", "item1")))), rows(selected));

        // Limit(1, 3) skips one row and keeps three. Limit(1, 2) on price >= 2 matches ids 2 to 5,
        // skips id 2 and keeps 3 and 4; row 6 has a null price and is never matched.
        assertEquals(rows(mSqlTable.query(null, null, null, null, null, new Limit(1, 3))),
                rows(cache.query(null, null, null, null, null, new Limit(1, 3))));
        assertEquals(rows(mSqlTable.query(null, priceAtLeast("2"), null, null, null,
                new Limit(1, 2))),
                rows(cache.query(null, priceAtLeast("2"), null, null, null, new Limit(1, 2))));
        // A zero limit must give the cache the same result as SQLite.
        assertEquals(rows(mSqlTable.query(null, priceAtLeast("2"), null, null, null,
                new Limit(0))),
                rows(cache.query(null, priceAtLeast("2"), null, null, null, new Limit(0))));
        // Offset 4 with room for 10 leaves only the last two rows, so running past the end must
        // match SQLite rather than fail.
        assertEquals(rows(mSqlTable.query(null, null, null, null, null, new Limit(4, 10))),
                rows(cache.query(null, null, null, null, null, new Limit(4, 10))));
    }

    private Table mCacheTable() {
        return DatabaseFactory.newSimpleCacheDatabase(mSqlDatabase).getTable(itemConfig());
    }

    @Test
    public void queriesWithColumnsOrOrderGoToSQLite() {
        Table cache = mCacheTable();
        // A column list sends the query to SQLite, which returns just the name column.
        Cursor projected = cache.query(new String[] {"name"}, null, null, null, null, null);
        assertFalse(projected instanceof MemoryCursor);
        assertEquals(1, projected.getColumnCount());
        projected.close();

        // Order(true, id) sorts descending, so id 6 comes first.
        Cursor ordered = cache.query(null, null, null, null, new Order(true, "id"), null);
        assertFalse(ordered instanceof MemoryCursor);
        assertTrue(ordered.moveToFirst());
        assertEquals(6, ordered.getInt(ordered.getColumnIndexOrThrow("id")));
        ordered.close();
    }

    @Test
    public void eachWriteDropsTheCache() {
        // newSimpleCacheTable wraps the existing SQLite table directly instead of going through a
        // cache database.
        DatabaseExecuter cache = DatabaseFactory.newSimpleCacheTable(mSqlTable);
        Where all = null;
        // A null Where means no filter. Each later count must reflect the write made through the
        // cache just before it, which stale cached rows would not.
        assertEquals(6, cache.query(null, all, null, null, null, null).getCount());

        assertEquals(7, insert(cache, 7, "item7"));
        assertEquals(7, cache.query(null, all, null, null, null, null).getCount());

        ContentValues values = new ContentValues();
        values.put("name", "renamed");
        assertEquals(1, cache.update(values, Where.obtain(Where.SingleType.EQUALS, "id", "7")));
        Cursor renamed = cache.query(null, Where.obtain(Where.SingleType.EQUALS, "name",
                "renamed"), null, null, null, null);
        assertEquals(1, renamed.getCount());

        // price >= 5 matches id 5 (5.5) and id 7 (7.5). Id 6 has a null price and is not matched,
        // so two rows go, including the renamed one.
        assertEquals(2, cache.delete(priceAtLeast("5")));
        assertEquals(0, cache.query(null, Where.obtain(Where.SingleType.EQUALS, "name",
                "renamed"), null, null, null, null).getCount());
        assertEquals(rows(mSqlTable.query()), rows(cache.query(null, all, null, null, null,
                null)));
    }

    @Test
    public void syncTablesPassEveryCallThrough() throws Exception {
        final Table sync = DatabaseFactory.newSyncDatabase(
                DatabaseFactory.newSimpleCacheDatabase(mSqlDatabase)).getTable(itemConfig());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread uses its own hundred, ids 100 to 119, 200 to 219 and so on, so no insert
            // collides on the key.
            final int base = 100 * (t + 1);
            threads[t] = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 20; i++) {
                        insert(sync, base + i, "t" + base);
                        sync.query().close();
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Four threads of 20 inserts add 80 rows to the 6 from setUp, giving 86 only if no call
        // was lost.
        assertEquals(86, sync.query().getCount());

        DatabaseExecuter table = DatabaseFactory.newSyncTable(mSqlTable);
        // The sync table over the plain SQLite table passes the delete and the projected, limited
        // query through unchanged.
        assertEquals(1, table.delete(Where.obtain(Where.SingleType.EQUALS, "id", "6")));
        assertArrayEquals(new String[] {"id"}, table.query(new String[] {"id"}, null, null,
                null, null, new Limit(1)).getColumnNames());
    }
}
