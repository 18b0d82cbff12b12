/*
 * Serves a Cursor from a flat in-memory array instead of a database. The two public constructors
 * choose between a contiguous window of rows and an explicit row list. Every typed getter goes
 * through get, which checks the cursor position and the column before indexing the array. The
 * numeric getters share getNumber's conversions, so null and text that is not a number read as
 * zero.
 */
package com.obtatec.database.framework;

import android.database.AbstractCursor;
import android.database.CursorIndexOutOfBoundsException;

/**
 * Cursor over rows held in memory, as SimpleCache stores them: data is row-major, cell (row,
 * column) at row * columnNames.length + column, holding Long, Double, String, byte[] or null.
 */
public class MemoryCursor extends AbstractCursor {
    private final Object[] mData;
    private final String[] mColumnNames;
    private final int mOffset;
    private final int mCount;
    /**
     * The rows listed, in cursor order; null when the cursor covers offset to offset + count - 1.
     */
    private final int[] mRows;

    /**
     * Covers a contiguous window: for example, offset 2 and count 3 give cursor positions 0 to 2,
     * which read stored rows 2 to 4.
     */
    public MemoryCursor(Object[] data, String[] columnNames, int offset, int count) {
        this(data, columnNames, offset, count, null);
    }

    /**
     * The count is the list's length, so the list may skip, repeat or reorder stored rows; offset
     * is 0 and unused in this mode.
     */
    public MemoryCursor(Object[] data, String[] columnNames, int[] rows) {
        this(data, columnNames, 0, rows.length, rows);
    }

    private MemoryCursor(Object[] data, String[] columnNames, int offset, int count, int[] rows) {
        mData = data;
        mColumnNames = columnNames;
        mOffset = offset;
        mCount = count;
        mRows = rows;
    }

    private Object get(int column) {
        // AbstractCursor's check throws CursorIndexOutOfBoundsException when the cursor sits
        // before the first row or after the last.
        checkPosition();
        if (column < 0 || column >= mColumnNames.length) {
            throw new CursorIndexOutOfBoundsException("Requested column: " + column
                    + ", # of columns: " + mColumnNames.length);
        }
        // Maps the cursor position to a stored row. With three columns, offset 2 and position 1
        // give row 3, so the cell is at 9 + column. With rows {4, 0}, position 0 gives row 4.
        int row = mRows == null ? mOffset + mPos : mRows[mPos];
        return mData[row * mColumnNames.length + column];
    }

    private Number getNumber(int column) {
        Object o = get(column);
        if (o == null) {
            return 0L;
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        // Text that is no number reads as 0, as SQLite reads it.
        try {
            // Text such as "12" becomes 12.0, which getInt then truncates to 12.
            return Double.valueOf(o.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    @Override
    public String getString(int column) {
        Object o = get(column);
        return o == null ? null : o.toString();
    }

    @Override
    public short getShort(int column) {
        // Narrowing wraps, so a stored 70000 reads as 4464.
        return getNumber(column).shortValue();
    }

    @Override
    public int getInt(int column) {
        return getNumber(column).intValue();
    }

    @Override
    public long getLong(int column) {
        return getNumber(column).longValue();
    }

    @Override
    public float getFloat(int column) {
        return getNumber(column).floatValue();
    }

    @Override
    public double getDouble(int column) {
        return getNumber(column).doubleValue();
    }

    @Override
    public byte[] getBlob(int column) {
        Object o = get(column);
        if (o == null || o instanceof byte[]) {
            return (byte[]) o;
        }
        // Any value that is not a blob is turned into the bytes of its text form, in the platform
        // default charset.
        return o.toString().getBytes();
    }

    @Override
    public int getType(int column) {
        Object o = get(column);
        if (o == null) {
            return FIELD_TYPE_NULL;
        } else if (o instanceof byte[]) {
            return FIELD_TYPE_BLOB;
        } else if (o instanceof Double || o instanceof Float) {
            return FIELD_TYPE_FLOAT;
        } else if (o instanceof Number) {
            return FIELD_TYPE_INTEGER;
        }
        return FIELD_TYPE_STRING;
    }

    @Override
    public boolean isNull(int column) {
        return get(column) == null;
    }
}
