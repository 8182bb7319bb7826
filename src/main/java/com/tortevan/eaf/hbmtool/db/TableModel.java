/*
 * Describes one generation source (a table, view or SQL statement) with its names, the package and
 * project folder to write into, its fields, its key field and its SQL arguments. Fields starts as
 * an empty list, while args and pkField start null, so a template that walks args on a model never
 * given any fails; GenerateTest relies on that for an SQL model.
 */
package com.tortevan.eaf.hbmtool.db;

import java.util.LinkedList;
import java.util.List;

/**
 * A table, view or SQL statement with its fields, bound as "table" in every template.
 */
public class TableModel {
    private String tableName;
    /**
     * The tests set "sql" here for a statement model.
     */
    private String tableType;
    private String tableRemark;
    /**
     * The base name of the generated files, e.g. UserAccount for table USER_ACCOUNT or FindUsers
     * for a statement named "find users".
     */
    private String className;
    private String pkgName;
    /**
     * Used as the output root: the tests point it at a temporary folder and read results from its
     * com/shop subfolder.
     */
    private String projectName;
    /**
     * For a statement, the SQL with its named parameters camel-cased, e.g. :user_name stored as
     * :userName.
     */
    private String sql;
    // Empty until the columns are loaded; TableViewModel loads them when it finds none.
    private List<FieldModel> fields = new LinkedList<FieldModel>();
    /**
     * The key column's field, e.g. USER_ID for USER_ACCOUNT; null until set.
     */
    private FieldModel pkField;
    private List<FieldModel> args;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getTableRemark() {
        return tableRemark;
    }

    public void setTableRemark(String tableRemark) {
        this.tableRemark = tableRemark;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<FieldModel> getFields() {
        return fields;
    }

    public void setFields(List<FieldModel> fields) {
        this.fields = fields;
    }

    public FieldModel getPkField() {
        return pkField;
    }

    public void setPkField(FieldModel pkField) {
        this.pkField = pkField;
    }

    public List<FieldModel> getArgs() {
        return args;
    }

    public void setArgs(List<FieldModel> args) {
        this.args = args;
    }
}
