/*
 * Plain holder for one column or parameter, pairing the Java side (name, class and accessor names)
 * with the database side (column name, type, remark, length and flags). Every member is a private
 * field with a getter and setter and no checks, so values stay as set, and unset ones read as
 * null, 0 or false.
 */
package com.tortevan.eaf.hbmtool.db;

/**
 * One column of a table or query, or one SQL parameter, as the templates read it.
 */
public class FieldModel {
    /**
     * The camel-cased Java name, e.g. userName for the column or parameter user_name.
     */
    private String fieldName;
    /**
     * A fully qualified class name, e.g. java.lang.Long for a parameter whose type was set to
     * Long.
     */
    private String fieldType;
    private String getterMethod;
    private String setterMethod;
    private String columnName;
    private String columnType;
    private String columnRemark;
    /**
     * Zero until set.
     */
    private int columnLength;
    private boolean isNullable;
    private boolean isPk;
    private boolean isAutoincrement;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getGetterMethod() {
        return getterMethod;
    }

    public void setGetterMethod(String getterMethod) {
        this.getterMethod = getterMethod;
    }

    public String getSetterMethod() {
        return setterMethod;
    }

    public void setSetterMethod(String setterMethod) {
        this.setterMethod = setterMethod;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public String getColumnRemark() {
        return columnRemark;
    }

    public void setColumnRemark(String columnRemark) {
        this.columnRemark = columnRemark;
    }

    public int getColumnLength() {
        return columnLength;
    }

    public void setColumnLength(int columnLength) {
        this.columnLength = columnLength;
    }

    /**
     * Named getIsNullable rather than isNullable, so JavaBeans introspection reports a property
     * called isNullable, the same as the field; getIsPk and getIsAutoincrement follow the same
     * pattern.
     */
    public boolean getIsNullable() {
        return isNullable;
    }

    public void setIsNullable(boolean isNullable) {
        this.isNullable = isNullable;
    }

    public boolean getIsPk() {
        return isPk;
    }

    public void setIsPk(boolean isPk) {
        this.isPk = isPk;
    }

    public boolean getIsAutoincrement() {
        return isAutoincrement;
    }

    public void setIsAutoincrement(boolean isAutoincrement) {
        this.isAutoincrement = isAutoincrement;
    }
}
