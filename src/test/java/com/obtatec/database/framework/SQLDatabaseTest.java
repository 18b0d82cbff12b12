/*
 * Exercises the SQLite-backed Database from DatabaseFactory under Robolectric: tables created and
 * then extended on reopening, composite primary keys, inserts, updates, deletes and queries built
 * from Where, Order and Limit, pooling of Where objects, table deletion, transactions, the
 * DatabaseUtils close helpers and config validation. setUp gives each test a fresh helper and
 * database, and tearDown closes the database through DatabaseUtils. noteConfig and note build the
 * shared note table and its rows. titles reads a cursor's title column in order and closes it, so
 * each query result is checked as a plain list.
 */
package com.obtatec.database.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLDatabaseTest {
    private Context mContext;
    private SQLiteOpenHelper mHelper;
    private Database mDatabase;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mHelper = newHelper();
        mDatabase = DatabaseFactory.newSQLDatabase(mContext, mHelper);
    }

    @After
    public void tearDown() {
        DatabaseUtils.closeDatabase(mDatabase);
    }

    /**
     * Builds a helper for the same test.db file with empty create and upgrade hooks, so tables
     * come only from the Database's getTable calls. Calling it again after close lets a test
     * reopen the same file.
     */
    private SQLiteOpenHelper newHelper() {
        return new SQLiteOpenHelper(mContext, "test.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** note(_id autoincrement key, title, score indexed), extended with rank and its index. */
    static TableConfig noteConfig(boolean extended) {
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName("note");
        Column.Builder column = new Column.Builder();
        config.addColumn(column.setColumnName("_id").setAttribute(Column.Attribute.INTEGER)
                .setAutoincrement(true).build());
        config.addColumn(column.setColumnName("title").setAttribute(Column.Attribute.STRING)
                .build());
        config.addColumn(column.setColumnName("score").setAttribute(Column.Attribute.INTEGER)
                .setIndexName("idx_score").build());
        config.setPrimaryKey("_id");
        // The extended config adds a not-null rank column with default 7 and makes the index key
        // score plus rank. The reopening test relies on existing rows picking up that default, and
        // the validation test relies on the two configs differing under the same table name.
        if (extended) {
            config.addColumn(column.setColumnName("rank").setAttribute(Column.Attribute.FLOAT)
                    .setNotNull(true).setDefaultValue("7").setIndexName("idx_rank").build());
            config.setIndexKey("score", "rank");
        } else {
            config.setIndexKey("score");
        }
        return config.build();
    }

    static ContentValues note(String title, int score) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("score", score);
        return values;
    }

    /**
     * Walks from first to after-last so titles keep the query's row order, and closes the cursor
     * before returning, so a caller can pass a query result inline.
     */
    private static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<String>();
        int index = cursor.getColumnIndexOrThrow("title");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            titles.add(cursor.getString(index));
        }
        DatabaseUtils.closeCursor(cursor);
        return titles;
    }

    @Test
    public void tableIsCreatedThenExtendedWhenOpenedAgain() throws Exception {
        Table table = mDatabase.getTable(noteConfig(false));
        assertTrue(mDatabase.isTableExist("note"));
        assertTrue(mDatabase.isIndexExist("note", "idx_score"));
        // Row ids start at 1 here, so the two inserts return 1 and 2.
        assertEquals(1, table.insert(note("a", 1)));
        assertEquals(2, table.insert(note("b", 2)));
        assertEquals(new HashSet<String>(Arrays.asList("_id", "title", "score")),
                DatabaseUtils.getAllColumns(mHelper, "note"));
        mDatabase.close();

        // Building a new helper and database on the same file makes getTable meet an existing note
        // table. With the extended config it must add rank and its index rather than recreate the
        // table: row b keeps _id 2 and reads rank 7.0 from the default.
        mHelper = newHelper();
        mDatabase = DatabaseFactory.newSQLDatabase(mContext, mHelper);
        table = mDatabase.getTable(noteConfig(true));
        assertEquals(new HashSet<String>(Arrays.asList("_id", "title", "score", "rank")),
                new HashSet<String>(Arrays.asList(table.query().getColumnNames())));
        assertTrue(DatabaseUtils.getAllIndexes(mHelper, "note")
                .containsAll(Arrays.asList("idx_score", "idx_rank")));
        Cursor cursor = table.query(Where.obtain(Where.SingleType.EQUALS, "title", "b"));
        assertTrue(cursor.moveToFirst());
        assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        assertEquals(7.0, cursor.getDouble(cursor.getColumnIndexOrThrow("rank")), 0);
        cursor.close();
    }

    @Test
    public void twoPrimaryKeysMakeTheirPairUnique() {
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName("pair");
        Column.Builder column = new Column.Builder();
        config.addColumn(column.setColumnName("a").setAttribute(Column.Attribute.STRING).build());
        config.addColumn(column.setColumnName("b").setAttribute(Column.Attribute.STRING).build());
        // With a and b both in the key, only the pair must be unique: the repeated (x, y) insert
        // returns -1, while (x, z) is accepted.
        config.setPrimaryKey("a", "b");
        Table table = mDatabase.getTable(config.build());

        ContentValues values = new ContentValues();
        values.put("a", "x");
        values.put("b", "y");
        assertTrue(table.insert(values) > 0);
        assertEquals(-1, table.insert(values));
        values.put("b", "z");
        assertTrue(table.insert(values) > 0);
    }

    @Test
    public void insertUpdateDeleteAndQueryWithWhereOrderAndLimit() {
        Table table = mDatabase.getTable(noteConfig(false));
        // Titles a to e get scores 1 to 5, and every expectation below is traced against those
        // rows.
        String[] names = {"a", "b", "c", "d", "e"};
        for (int i = 0; i < names.length; i++) {
            table.insert(note(names[i], i + 1));
        }

        assertEquals(Arrays.asList("c"),
                titles(table.query(Where.obtain(Where.SingleType.EQUALS, "score", "3"))));
        // score > 1 and (title = b or score >= 4), newest first
        Where nested = Where.obtain(Where.GroupType.AND,
                Where.obtain(Where.SingleType.GREATER_THAN, "score", "1"),
                Where.obtain(Where.GroupType.OR,
                        Where.obtain(Where.SingleType.EQUALS, "title", "b"),
                        Where.obtain(Where.SingleType.EQUALS_OR_GREATER_THAN, "score", "4")));
        // The matching rows are b (2), d (4) and e (5). Order(true, score) lists them highest
        // score first, giving e, d, b.
        assertEquals(Arrays.asList("e", "d", "b"),
                titles(table.query(null, nested, null, null, new Order(true, "score"), null)));
        Where lesser = Where.obtain(Where.SingleType.LESSER_THAN, "score", "5");
        // Order(false, ...) sorts ascending. score < 5 matches a to d, and Limit(2) keeps the
        // first two.
        assertEquals(Arrays.asList("a", "b"), titles(table.query(null, lesser, null, null,
                new Order(false, "score"), new Limit(2))));
        // Limit(1, 2) skips one row and keeps two, so sorted titles a to e give b and c.
        assertEquals(Arrays.asList("b", "c"), titles(table.query(null, null, null, null,
                new Order(false, "title"), new Limit(1, 2))));

        ContentValues values = new ContentValues();
        values.put("title", "low");
        // score <= 2 matches a and b, so two rows become low. The delete of title low then removes
        // those same two, leaving c, d and e.
        assertEquals(2, table.update(values,
                Where.obtain(Where.SingleType.EQUALS_OR_LESSER_THAN, "score", "2")));
        assertEquals(2, table.delete(Where.obtain(Where.SingleType.EQUALS, "title", "low")));
        assertEquals(Arrays.asList("c", "d", "e"), titles(table.query()));
    }

    @Test
    public void whereSharedByTwoGroupsIsPooledOnce() {
        for (int i = 0; i < 11; i++) {
            Where.obtain(Where.SingleType.EQUALS, "a", "1"); // empties the pool
        }
        // child belongs to both groups, so recycling first and second each reach it. The pool
        // should then hold first, second and child once each.
        Where child = Where.obtain(Where.SingleType.EQUALS, "title", "b");
        Where first = Where.obtain(Where.GroupType.AND, child);
        Where second = Where.obtain(Where.GroupType.OR, child);
        first.recycle();
        second.recycle();
        // Four obtains after recycling must give four distinct objects. If child went back into
        // the pool twice, two obtains would return the same instance and the set add would fail.
        HashSet<Where> obtained = new HashSet<Where>();
        for (int i = 0; i < 4; i++) {
            assertTrue(obtained.add(Where.obtain(Where.SingleType.EQUALS, "a", "1")));
        }
    }

    @Test
    public void deletedTableAndItsIndexAreGone() {
        mDatabase.getTable(noteConfig(false));
        // Deleting the table must also drop idx_score, which isIndexExist looks up by table and
        // index name.
        mDatabase.deleteTable("note");
        assertFalse(mDatabase.isTableExist("note"));
        assertFalse(mDatabase.isIndexExist("note", "idx_score"));
    }

    @Test
    public void onlyACommittedTransactionKeepsItsWrites() {
        Table table = mDatabase.getTable(noteConfig(false));
        mDatabase.beginTransaction();
        table.insert(note("kept", 1));
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        // No setTransactionSuccessful comes before this endTransaction, and the test expects the
        // dropped row to be rolled back.
        mDatabase.beginTransaction();
        table.insert(note("dropped", 2));
        mDatabase.endTransaction();

        assertEquals(Arrays.asList("kept"), titles(table.query()));
    }

    @Test
    public void databaseUtilsCloseAndIgnoreNullsAndClosedCursors() {
        // The raw handle is taken from the helper first, so the test can later check that closing
        // mDatabase closed it.
        SQLiteDatabase sqlite = mHelper.getWritableDatabase();
        Cursor cursor = mDatabase.getTable(noteConfig(false)).query();
        DatabaseUtils.closeCursor(cursor);
        assertTrue(cursor.isClosed());
        // Closing an already closed cursor, and closing null, must both pass without throwing.
        DatabaseUtils.closeCursor(cursor);
        DatabaseUtils.closeCursor(null);

        Database failing = new DatabaseWrapper(mDatabase) {
            @Override
            public void close() throws DatabaseException {
                throw new DatabaseException();
            }
        };
        // The failing wrapper throws from close, yet closeDatabase is expected to carry on past it
        // and past the null to close mDatabase.
        DatabaseUtils.closeDatabase(failing, null, mDatabase);
        assertFalse(sqlite.isOpen());
        // An empty table name yields null rather than an empty column set.
        assertEquals(null, DatabaseUtils.getAllColumns(mHelper, ""));
    }

    @Test
    public void invalidConfigsAndWheresAreRefused() {
        Column.Builder column = new Column.Builder();
        // One builder is reused across the attempts. Setting the primary or index key to null
        // clears it before the next build.
        TableConfig.Builder config = new TableConfig.Builder();
        config.setName("bad");
        config.addColumn(column.setColumnName("a").setAttribute(Column.Attribute.STRING).build());
        try {
            config.addColumn(column.setColumnName("a").setAttribute(Column.Attribute.BLOB)
                    .build());
            fail("duplicate column");
        } catch (DatabaseRuntimeException expected) {
        }
        config.setPrimaryKey("missing");
        try {
            config.build();
            fail("primary key names no column");
        } catch (DatabaseRuntimeException expected) {
        }
        config.setPrimaryKey((String[]) null);
        config.setIndexKey("a");
        try {
            config.build();
            fail("index column without an index name");
        } catch (DatabaseRuntimeException expected) {
        }
        config.setIndexKey((String[]) null);
        try {
            mDatabase.getTable(config.build());
            fail("table without primary key");
        } catch (DatabaseRuntimeException expected) {
        }
        try {
            // Only the name is set here, and the build is expected to refuse a column that has no
            // attribute.
            column.setColumnName("b").build();
            fail("column without attribute");
        } catch (DatabaseRuntimeException expected) {
        }
        try {
            // An empty value is refused with a NullPointerException, not with
            // DatabaseRuntimeException.
            Where.obtain(Where.SingleType.EQUALS, "a", "");
            fail("empty value");
        } catch (NullPointerException expected) {
        }

        // The plain note table is created first, so asking this still-open database for note with
        // the extended config must be refused. Reopening, as in the first test, is what allows the
        // extension.
        mDatabase.getTable(noteConfig(false));
        try {
            mDatabase.getTable(noteConfig(true));
            fail("table name reused with another config");
        } catch (DatabaseRuntimeException expected) {
        }
    }
}
