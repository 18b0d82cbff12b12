/*
 * Immutable description of one table column: name, storage type, not-null, default value,
 * uniqueness, index name and autoincrement. Instances are made only through the nested Builder,
 * which requires a non-empty name and a type. equals compares all seven properties while hashCode
 * uses the name alone, which stays consistent because equal columns always share a name.
 */
package com.obtatec.database.framework;

import android.text.TextUtils;

/**
 * 数据表列描述
 * 
 * 
 */
public final class Column{

    /**
     * 列的数据属性
     * 
     * 
     */
    public enum Attribute {
        /**
         * Only these four storage kinds can be declared for a column.
         */
        INTEGER, FLOAT, STRING, BLOB;
    }

    private String mColumnName;
    private Attribute mAttribute;
    
    private boolean mIsNotNull;//默认false
    private String mDefaultValue;
    private boolean mIsUnique;//默认false
    private String mIndexName;
    private boolean mIsAutoincrement;


    /**
     * The private constructor forces creation through Builder.build, which guarantees that name
     * and attribute are set.
     */
    private Column() {
        
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Column)) {
            return false;
        }

        Column c = (Column) o;
        if (!equals(mColumnName, c.mColumnName)) {
            return false;
        }

        if (mAttribute != c.mAttribute) {
            return false;
        }

        if (mIsNotNull != c.mIsNotNull) {
            return false;
        }

        if (mIsUnique != c.mIsUnique) {
            return false;
        }

        if (mIsAutoincrement != c.mIsAutoincrement) {
            return false;
        }

        if (!equals(mIndexName, c.mIndexName)) {
            return false;
        }

        if (!equals(mDefaultValue, c.mDefaultValue)) {
            return false;
        }

        return true;
    }

    /**
     * Null-aware comparison: two nulls count as equal, so columns with no default or no index name
     * compare equal, while null and "" differ.
     */
    private boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    
    
    @Override
    public int hashCode() {
        // Only the name is hashed, and it is never null for a built column because build rejects
        // an empty name; columns differing only in other properties share a hash, but equals still
        // separates them.
        return mColumnName.hashCode();
    }

    /**
     * 获取列的名称
     * 
     * @return
     */
    public String getColumnName() {
        return mColumnName;
    }

    /**
     * 获取列的数据属性
     * 
     * @return
     */
    public Attribute getAttribute() {
        return mAttribute;
    }

    /**
     * 该列的是否不可为空
     * 
     * @return 为true 不可空、 为false 可为空
     */
    public boolean isNotNull() {
        return mIsNotNull;
    }

    /**
     * 获取默认值
     * 
     * @return
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * 该列的是否唯一
     * 
     * @return 为true 唯一、 为false 不唯一
     */
    public boolean isUnique() {
        return mIsUnique;
    }

    /**
     * 获取该列的索引名称
     * 
     * @return
     */
    public String getIndexName() {
        return mIndexName;
    }
    
    /**
     * 该列是否为自增id
     * @return 为true 自增、 为false 不自增
     */
    public boolean isAutoincrement() {
        return mIsAutoincrement;
    }

    @Override
    public String toString() {
        // For example, an autoincrement, not-null INTEGER column named "id" with no default, not
        // unique and no index prints as "Column: id, INTEGER, true, null, false, null, true".
        StringBuilder str = new StringBuilder();
        str.append("Column: ");
        str.append(mColumnName);
        str.append(", ");
        str.append(mAttribute);
        str.append(", ");
        str.append(mIsNotNull);
        str.append(", ");
        str.append(mDefaultValue);
        str.append(", ");
        str.append(mIsUnique);
        str.append(", ");
        str.append(mIndexName);
        str.append(", ");
        str.append(mIsAutoincrement);

        return str.toString();
    }

    /**
     * 数据表列描述过程创建类
     *
     */
    public static class Builder {

        private String mColumnName;
        private Attribute mAttribute;

        /**
         * Unless set, a column is nullable, not unique and not autoincrement.
         */
        private boolean mIsNotNull = false;
        private String mDefaultValue;
        private boolean mIsUnique = false;
        private String mIndexName;
        private boolean mIsAutoincrement = false;

        /**
         * 设置列名称
         * 
         * @param columnName 名称
         * @return
         */
        public Builder setColumnName(String columnName) {
            mColumnName = columnName;
            return this;
        }

        /**
         * 设置列数据类型
         * 
         * @param attribute 数据类型只有四种： @Attribute#INTEGER、@Attribute#FLOAT、
         *            @Attribute#STRING、@Attribute#BLOB
         * @return
         */
        public Builder setAttribute(Attribute attribute) {
            mAttribute = attribute;
            return this;
        }
        

        /**
         * 设置列可否为空
         * 
         * @param isNotNull true 不可空，false 可空
         * @return
         */
        public Builder setNotNull(boolean isNotNull) {
            mIsNotNull = isNotNull;
            return this;
        }
        
    
        
        /**
         * 设置列的默认值 
         * 
         * @param defaultValue
         * @return
         */
        public Builder setDefaultValue(String defaultValue) {
            mDefaultValue = defaultValue;
            return this;
        }
        
        /**
         * 设置列可否唯一
         * 
         * @param isUnique true 唯一，false 不唯一
         * @return
         */
        public Builder setUnique(boolean isUnique) {
            mIsUnique = isUnique;
            return this;
        }
        
        /**
         * 设置列的索引名称
         * 
         * @param indexName
         * @return
         */
        public Builder setIndexName(String indexName) {
            mIndexName = indexName;
            return this;
        }
        
        /*给column添加自增加id属性*/
        public Builder setAutoincrement(boolean isAutoincrement) {
            mIsAutoincrement = isAutoincrement;
            return this;
        }
        

        public Column build() {
            // TextUtils.isEmpty rejects both null and "", so every built column has a real name.
            if (TextUtils.isEmpty(mColumnName)) {
                throw new DatabaseRuntimeException("Column is empty!");
            }

            if (mAttribute == null) {
                throw new DatabaseRuntimeException("Attribute is null!");
            }

            Column column = new Column();
            column.mColumnName = mColumnName;
            column.mAttribute = mAttribute;
            column.mIsNotNull = mIsNotNull;
            column.mDefaultValue = mDefaultValue;
            column.mIsUnique = mIsUnique;
            column.mIndexName = mIndexName;
            column.mIsAutoincrement = mIsAutoincrement;

            // The builder is reset after each build, so values from the previous column do not
            // carry over; name and attribute must be set again or the next build throws.
            mColumnName = null;
            mAttribute = null;
            mIsNotNull = false;
            mDefaultValue = null;
            mIsUnique = false;
            mIndexName = null;
            mIsAutoincrement = false;

            return column;
        }

    }

}
