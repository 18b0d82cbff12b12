/*
 * Holds values under integer indices in a contiguous window [offset, offset + size) backed by one
 * array. put grows the window downwards or upwards to take in any index, keeping existing entries
 * at their indices. get answers null outside the window instead of throwing. All growth goes
 * through rebuild, and checkBound ensures that a new window always contains the old one.
 */
package com.obtatec.cloud.gpe.platform.impl.tools;

public class IndexMap<E> {
    private Object[] mArray;
    private int mOffset;
    private int mSize;

    public IndexMap(int size) {
        this(0, size);
    }

    /**
     * The offset may be negative. A size of 0 gives an empty window in which every get returns
     * null.
     */
    public IndexMap(int offset, int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size < 0: " + size);
        }
        mOffset = offset;
        mSize = size;
        mArray = new Object[size];
    }

    private void rebuild(int newOffset, int newSize) {
        checkBound(mOffset, mSize, newOffset, newSize);
        Object[] newArray = new Object[newSize];
        if (mArray != null) {
            // An element at old slot i has index mOffset + i, so it moves to new slot mOffset + i
            // - newOffset. For offset 5 and size 3 rebuilt as (2, 6), old slots 0..2 land in slots
            // 3..5.
            System.arraycopy(mArray, 0, newArray, mOffset - newOffset, mSize);
        }
        mOffset = newOffset;
        mSize = newSize;
        mArray = newArray;
    }

    public int offset() {
        return mOffset;
    }

    public int size() {
        return mSize;
    }

    @SuppressWarnings("unchecked")
    public E put(int index, E value) {
        // Growing downwards keeps the upper end fixed. With offset 5 and size 3 (indices 5..7),
        // put(2) rebuilds as (2, 3 + 5 - 2 = 6), which covers 2..7.
        if (index < mOffset) {
            rebuild(index, mSize + mOffset - index);
        }
        int max = mSize + mOffset;
        // Growing upwards keeps the offset. With a window covering 2..7, put(10) rebuilds as (2,
        // 10 - 2 + 1 = 9), which covers 2..10.
        if (index >= max) {
            rebuild(mOffset, index - mOffset + 1);
        }
        // Returns the previous value, or null for a slot that was just created.
        E oldValue = (E) mArray[index - mOffset];
        mArray[index - mOffset] = value;
        return oldValue;
    }

    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < mOffset || index >= mOffset + mSize) {
            return null;
        }
        return (E) mArray[index - mOffset];
    }

    private void checkBound(int oldOffset, int oldSize, int newOffset, int newSize) {
        if (newOffset > oldOffset) {
            StringBuilder errorString = new StringBuilder();
            errorString.append("newOffset > oldOffset: ");
            errorString.append(newOffset);
            errorString.append(", ");
            errorString.append(oldSize);
            throw new IllegalArgumentException(errorString.toString());
        }
        if (newOffset + newSize < oldOffset + oldSize) {
            StringBuilder errorString = new StringBuilder();
            errorString.append("newOffset + newSize < oldOffset + oldSize: (");
            errorString.append(newOffset);
            errorString.append(", ");
            errorString.append(newSize);
            errorString.append(") - (");
            errorString.append(oldOffset);
            errorString.append(", ");
            errorString.append(oldSize);
            errorString.append(")");
            throw new IllegalArgumentException(errorString.toString());
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(": (");
        builder.append(mOffset);
        builder.append(", ");
        builder.append(mSize);
        builder.append(") ");
        builder.append("[");
        // Prints every slot in index order starting at the offset, with empty slots appearing as
        // null.
        if (mArray.length > 0) {
            builder.append(mArray[0]);
            for (int i = 1; i < mArray.length; i++) {
                builder.append(", ");
                builder.append(mArray[i]);
            }
        }
        builder.append("]");
        return builder.toString();
    }

}
