/*
 * Keeps a whole table in memory as one flat row-major array of values and answers simple queries
 * from it instead of the database. The array is filled lazily from the Querier on the first
 * supported query. Supported queries are those with no column projection, grouping, having or
 * ordering; they return a MemoryCursor over the array, and every other query goes to the
 * superclass. Where filters are evaluated in memory by recursive checks, and limits are applied by
 * row offsets. A successful insert, update or delete resets the loaded flag so the next query
 * reloads everything.
 */
package com.obtatec.database.framework;

import android.database.Cursor;

import com.obtatec.cloud.gpe.utils.LogUtils;
import com.obtatec.database.framework.query.Group;
import com.obtatec.database.framework.query.Having;
import com.obtatec.database.framework.query.Limit;
import com.obtatec.database.framework.query.Order;
import com.obtatec.database.framework.query.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCache extends Cache {
    private static final String TAG = SimpleCache.class.getSimpleName();

    /**
     * Pairs a column with its position in mColumnNames, which is also its offset inside each row
     * of mData.
     */
    private static class ColumnStruct {

        public final Column mColumn;
        public final int mArrayId;

        ColumnStruct(Column column, int arrayId) {
            mColumn = column;
            mArrayId = arrayId;
        }

    }

    private Querier mQuerier;
    private Object[] mData;
    private String[] mColumnNames;
    /**
     * Keyed by column name; checkSingle uses it to find a column's attribute and its offset within
     * a row.
     */
    private Map<String, ColumnStruct> mColumns;
    private int mColumnCount;
    private int mRowCount;
    /**
     * False until loadAllData finishes; clear resets it so the next supported query reloads the
     * table.
     */
    private boolean mIsInit = false;

    public SimpleCache(Querier querier, TableConfig config) {
        mQuerier = querier;
        List<Column> list = config.getColumns();
        if (list.isEmpty()) {
            throw new DatabaseRuntimeException("No columns!");
        }
        // The order of config.getColumns() fixes each column's offset for the life of the cache,
        // so mColumnNames and mColumns must stay consistent with it.
        mColumnCount = list.size();
        mColumnNames = new String[mColumnCount];
        mColumns = new HashMap<String, ColumnStruct>(mColumnCount);
        for (int i = 0; i < mColumnCount; i++) {
            Column column = list.get(i);
            String columnName = column.getColumnName();
            mColumnNames[i] = columnName;
            mColumns.put(columnName, new ColumnStruct(column, i));
        }
    }

    private void init() {
        if (mIsInit) {
            return;
        }
        loadAllData();
    }

    /**
     * mData is kept, so a later load can reuse the same array when it is large enough.
     */
    private void clear() {
        mRowCount = 0;
        mIsInit = false;
    }

    private void loadAllData() {
        LogUtils.trace();
        Cursor cursor = null;
        try {
            cursor = mQuerier.query();

            mRowCount = cursor.getCount();
            int count = mColumnNames.length;
            LogUtils.d(TAG, "rowCount = " + mRowCount + ", columnCount = " + count);
            // For example, 3 columns and 4 rows give 12 slots, and row 2, column 1 sits at 2 * 3 +
            // 1 = 7.
            int length = count * mRowCount;
            // A smaller result reuses the old array; slots past the new length are nulled so
            // values from an earlier, larger load are not kept alive.
            if (mData == null || mData.length < length) {
                mData = new Object[length];
            } else {
                for (int i = length; i < mData.length; i++) {
                    mData[i] = null;
                }
            }

            // Translates cache column order into cursor column indexes once; a configured column
            // missing from the query result makes getColumnIndexOrThrow throw.
            int[] indexes = new int[count];
            for (int i = 0; i < count; i++) {
                indexes[i] = cursor.getColumnIndexOrThrow(mColumnNames[i]);
            }

            // pass is the array offset where the current row starts, advanced by one row width per
            // cursor row.
            int pass = 0;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                for (int i = 0; i < count; i++) {
                    int columnIndex = indexes[i];
                    mData[pass + i] = readCursor(cursor, columnIndex);
                }
                pass += count;
            }
        } finally {
            DatabaseUtils.closeCursor(cursor);
        }
        // Set only after the load completes, so if the query or a read throws, the flag stays
        // false and the next query tries again.
        mIsInit = true;
    }

    private Object get(int row, int columnId) {
        return mData[row * mColumnCount + columnId];
    }

    /**
     * SQLite integers are stored as Long and floats as Double, which the Number casts in
     * executeLong and executeDouble depend on.
     */
    private Object readCursor(Cursor cursor, int columnIndex) {
        switch (cursor.getType(columnIndex)) {
        case Cursor.FIELD_TYPE_BLOB:
            return cursor.getBlob(columnIndex);
        case Cursor.FIELD_TYPE_FLOAT:
            return cursor.getDouble(columnIndex);
        case Cursor.FIELD_TYPE_INTEGER:
            return cursor.getLong(columnIndex);
        case Cursor.FIELD_TYPE_STRING:
            return cursor.getString(columnIndex);
        case Cursor.FIELD_TYPE_NULL:
        default:
            return null;
        }
    }

    @Override
    public Cursor query(String[] columns, Where where, Group group, Having having, Order order,
            Limit limit) {
        if (!isSupport(columns, group, having, order)) {
            return super.query(columns, where, group, having, order, limit);
        }
        init();
        if (where != null) {
            return getWhereCursor(where, limit);
        }
        if (limit == null) {
            return getAllCursor();
        } else {
            return getLimitCursor(limit);
        }
    }

    private MemoryCursor getAllCursor() {
        return new MemoryCursor(mData, mColumnNames, 0, mRowCount);
    }

    /**
     * Clamps offset into 0..mRowCount and shrinks a negative or overlong count to the rows left.
     * With 10 rows, offset 8 and count 5 give count 2; offset 12 becomes 10 with count 0.
     */
    private Cursor getLimitCursor(Limit limit) {
        int offset = limit.getOffset();
        int count = limit.getCount();

        if (offset < 0) {
            offset = 0;
        } else if (offset >= mRowCount) {
            offset = mRowCount;
        }

        if (count < 0 || offset + count > mRowCount) {
            count = mRowCount - offset;
        }

        return new MemoryCursor(mData, mColumnNames, offset, count);
    }

    /**
     * A negative offset becomes 0 and a negative count means all rows; max is the number of
     * matches to count before stopping.
     */
    private Cursor getWhereCursor(Where where, Limit limit) {
        int offset = 0;
        int count = mRowCount;
        if (limit != null) {
            offset = limit.getOffset() >= 0 ? limit.getOffset() : 0;
            count = limit.getCount() >= 0 ? limit.getCount() : mRowCount;
        }
        int max = offset + count;

        List<Integer> list = getSelectedCollection(where, offset, max);
        int[] ids = listToIntArray(list);

        return new MemoryCursor(mData, mColumnNames, ids);
    }

    private int[] listToIntArray(List<Integer> list) {
        int count = list.size();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }

    /**
     * pass counts matching rows: the first offset matches are skipped and the scan stops once max
     * matches are counted. With offset 2 and max 5, matches 1 and 2 are skipped and matches 3 to 5
     * are returned.
     */
    private List<Integer> getSelectedCollection(Where where, int offset, int max) {
        int pass = 0;
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < mRowCount && pass < max; i++) {
            if (check(where, i)) {
                if (pass++ < offset) {
                    continue;
                }
                list.add(i);
            }
        }
        return list;
    }

    private boolean isSupport(String[] columns, Group group, Having having, Order order) {
        if (columns != null) {
            return false;
        }
        if (group != null) {
            return false;
        }
        if (having != null) {
            return false;
        }
        if (order != null) {
            return false;
        }
        return true;
    }

    @Override
    public long insertResult(long id) {
        // A non-negative id means the insert succeeded, so the cached rows are out of date.
        if (id >= 0) {
            clear();
        }
        return super.insertResult(id);
    }

    @Override
    public int updateResult(int count) {
        // A nonzero count means rows changed, so the cache must reload.
        if (count != 0) {
            clear();
        }
        return super.updateResult(count);
    }

    @Override
    public int deleteResult(int count) {
        if (count != 0) {
            clear();
        }
        return super.deleteResult(count);
    }

    private boolean check(Where where, int index) {
        if (where.getType() == Where.Type.GROUP) {
            return checkGroup(where, index);
        } else {
            return checkSingle(where, index);
        }
    }

    /**
     * AND stops at the first false and OR at the first true; an empty AND is true and an empty OR
     * is false.
     */
    private boolean checkGroup(Where where, int index) {
        Where[] subs = where.getSubWheres();
        Where.GroupType type = where.getGroupType();
        switch (type) {
        case AND:
            for (Where w : subs) {
                if (!check(w, index)) {
                    return false;
                }
            }
            return true;
        case OR:
            for (Where w : subs) {
                if (check(w, index)) {
                    return true;
                }
            }
            return false;
        default:
            throw new DatabaseRuntimeException("Unsupported type: " + type);
        }
    }

    /**
     * An unknown key throws, and a stored null never matches any condition.
     */
    private boolean checkSingle(Where where, int index) {
        Where.SingleType type = where.getSingleType();
        ColumnStruct struct = mColumns.get(where.getKey());
        if (struct == null) {
            throw new DatabaseRuntimeException("Error column: " + where.getKey());
        }
        Object o = get(index, struct.mArrayId);
        String value = where.getValue();

        if (o == null) {
            return false;
        }

        // INTEGER and FLOAT columns compare numerically after parsing the where value; other
        // columns support only EQUALS, matched against the stored value's toString, and any other
        // condition returns false.
        Column.Attribute attribute = struct.mColumn.getAttribute();
        if (attribute == Column.Attribute.INTEGER) {
            return executeLong(type, o, value);
        } else if (attribute == Column.Attribute.FLOAT) {
            return executeDouble(type, o, value);
        } else if (type == Where.SingleType.EQUALS) {
            return value.equals(o.toString());
        }

        return false;
    }

    private boolean executeDouble(Where.SingleType type, Object o, String value) {
        // A where value that is not a number makes parseDouble throw NumberFormatException, which
        // propagates out of query.
        double whereValue = Double.parseDouble(value);
        double databaseValue = ((Number) o).doubleValue();

        switch (type) {
        case EQUALS:
            return databaseValue == whereValue;
        case GREATER_THAN:
            return databaseValue > whereValue;
        case LESSER_THAN:
            return databaseValue < whereValue;
        case EQUALS_OR_GREATER_THAN:
            return databaseValue >= whereValue;
        case EQUALS_OR_LESSER_THAN:
            return databaseValue <= whereValue;

        default:
            throw new DatabaseRuntimeException("Unsupported type: " + type);
        }
    }

    /**
     * A Double stored in an INTEGER column is truncated by longValue, so 2.7 compares as 2.
     */
    private boolean executeLong(Where.SingleType type, Object o, String value) {
        long whereValue = Long.parseLong(value);
        long databaseValue = ((Number) o).longValue();

        switch (type) {
        case EQUALS:
            return databaseValue == whereValue;
        case GREATER_THAN:
            return databaseValue > whereValue;
        case LESSER_THAN:
            return databaseValue < whereValue;
        case EQUALS_OR_GREATER_THAN:
            return databaseValue >= whereValue;
        case EQUALS_OR_LESSER_THAN:
            return databaseValue <= whereValue;

        default:
            throw new DatabaseRuntimeException("Unsupported type: " + type);
        }
    }

}
