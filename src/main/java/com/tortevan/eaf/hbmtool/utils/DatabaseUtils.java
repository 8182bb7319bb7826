/*
 * Reads JDBC settings, opens connections and turns database metadata into TableModel and
 * FieldModel objects for code generation. Connection settings come from getJdbcConfigModel, which
 * caches them in a static field. It tries the user profile first and falls back to a
 * jdbc.properties file found in the project folders. loadTables lists the tables of the current
 * schema. fillTableMetaData and getTableModelFromQuery build one model's fields, from a table's
 * columns or from a query's result columns. Both map each column's SQL type through
 * dataTypeToJavaType and derive field, getter and setter names from the column name.
 */
package com.tortevan.eaf.hbmtool.utils;

import com.tortevan.eaf.hbmtool.db.FieldModel;
import com.tortevan.eaf.hbmtool.db.JdbcConfigModel;
import com.tortevan.eaf.hbmtool.db.TableModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class DatabaseUtils {

    /**
     * Cached settings shared by every no-argument openConnection call. It stays set once loaded,
     * and only setJdbcConfigModel replaces it; setting null makes the next call load it again.
     */
    private static JdbcConfigModel jdbcConfigModel;

    public static Connection openConnection() throws Exception {
        JdbcConfigModel config = getJdbcConfigModel();
        return openConnection(config);
    }

    public static Connection openConnection(JdbcConfigModel config)
            throws Exception {

        // Loads the driver class by name so DriverManager can find it; a wrong driver name fails
        // here with ClassNotFoundException.
        Class.forName(config.getDriver());

        // For MySQL and Oracle URLs the credentials go into the same Properties object as the
        // extra driver settings, because getConnection(url, Properties) reads user and password
        // from it. The MySQL test runs first, so a URL matching both takes the MySQL branch.
        if (config.getUrl().contains("jdbc:mysql")) {
            Properties prop = new Properties();
            prop.setProperty("useInformationSchema", "true");
            prop.setProperty("remarks", "true");
            prop.setProperty("user", config.getUserName());
            prop.setProperty("password", config.getPassword());
            return DriverManager.getConnection(config.getUrl(), prop);
        }

        if (config.getUrl().contains("jdbc:oracle")) {
            Properties prop = new Properties();
            prop.setProperty("remarksReporting", "true");
            prop.setProperty("user", config.getUserName());
            prop.setProperty("password", config.getPassword());
            return DriverManager.getConnection(config.getUrl(), prop);
        }

        // Any other driver gets only the URL and credentials.
        return DriverManager.getConnection(config.getUrl(),
                config.getUserName(), config.getPassword());
    }

    private static final String JDBC_CONFIG = "jdbc.properties";

    public static JdbcConfigModel getJdbcConfigModel() throws Exception {

        // Locks on the JdbcConfigModel class so concurrent first calls load the settings once.
        // setJdbcConfigModel writes the field without this lock.
        synchronized (JdbcConfigModel.class) {
            if (jdbcConfigModel == null) {
                jdbcConfigModel = ProfileUtils.getJdbcConfigInfo();
                // The profile gives null when its driver or url is empty; only then is
                // jdbc.properties searched for.
                if (jdbcConfigModel == null) {
                    File file = ProjectUtils.getConfigFile(JDBC_CONFIG);
                    if (file == null) {
                        throw new FileNotFoundException(
                                JDBC_CONFIG + " not found in project's folder");
                    }
                    jdbcConfigModel = parseConfig(file);
                }
            }
        }

        return jdbcConfigModel;
    }

    public static void setJdbcConfigModel(JdbcConfigModel jdbcConfigModel) {
        DatabaseUtils.jdbcConfigModel = jdbcConfigModel;
    }

    public static String getSchema(DatabaseMetaData metaData)
            throws SQLException {
        // SQL Server metadata is filtered by the fixed "dbo" schema. Every other driver uses the
        // login name upper-cased, so user "scott" filters on schema "SCOTT".
        return  metaData.getDriverName().contains("SQL Server")?
                "dbo": metaData.getUserName().toUpperCase();
    }

    /**
     * Builds a config from a properties file whose key names vary. Each key is lower-cased and
     * matched by substring in the order driver, url, username, password, and the first match wins.
     * For example "jdbc.driverClassName" sets the driver and "jdbc.url" sets the URL. Keys
     * matching none are ignored. Values are left unchecked, so a missing key leaves that setting
     * null.
     */
    public static JdbcConfigModel parseConfig(File file) throws Exception {

        JdbcConfigModel result = new JdbcConfigModel();
        Properties properties = new Properties();

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            properties.load(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        for (Map.Entry<Object, Object> item : properties.entrySet()) {
            String key = ((String) item.getKey()).toLowerCase();
            String value = (String) item.getValue();

            if (key.contains("driver")) {
                result.setDriver(value);
                continue;
            }

            if (key.contains("url")) {
                result.setUrl(value);
                continue;
            }

            if (key.contains("username")) {
                result.setUserName(value);
                continue;
            }

            if (key.contains("password")) {
                result.setPassword(value);
                continue;
            }
        }

        return result;
    }

    /**
     * Lists every table and view in the current schema. Each model holds only its name, type and
     * remarks; fillTableMetaData adds the columns later.
     */
    public static List<TableModel> loadTables() throws Exception {

        List<TableModel> tables = new LinkedList<TableModel>();
        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = openConnection();
            DatabaseMetaData metaData = conn.getMetaData();

            String schema = getSchema(metaData);
            // A null table-name pattern and null type list ask for all names and all table types.
            rs = metaData.getTables(null, schema, null, null);
            while (rs.next()) {
                TableModel model = new TableModel();
                model.setTableName(rs.getString("TABLE_NAME"));
                model.setTableType(rs.getString("TABLE_TYPE"));
                model.setTableRemark(rs.getString("REMARKS"));
                tables.add(model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return tables;
    }

    /**
     * Refreshes one model in place, matched by its table name, on its own connection. Any
     * exception is printed and swallowed, so the model can come back partly filled.
     */
    public static void fillTableMetaData(TableModel model) {

        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = openConnection();
            DatabaseMetaData metaData = conn.getMetaData();

            String schema = getSchema(metaData);
            // The table name is passed as a pattern. If no row matches, the model keeps its old
            // type and remarks, and its class name is still derived from the given name.
            rs = metaData.getTables(null, schema, model.getTableName(), null);
            if (rs.next()) {
                model.setTableName(rs.getString("TABLE_NAME"));
                model.setTableType(rs.getString("TABLE_TYPE"));
                model.setTableRemark(rs.getString("REMARKS"));
            }
            model.setClassName(StringUtils.toPascalCase(model.getTableName(), true));

            // The table result set is closed before the column query, and set to null so the
            // finally block does not close it a second time.
            rs.close();
            rs = null;

            fillTableColumnMetaData(metaData, model, schema);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the model's field list with one FieldModel per column, in the order getColumns
     * returns them. It reuses the caller's connection, so the caller must keep the connection open
     * until this returns.
     */
    private static void fillTableColumnMetaData(DatabaseMetaData metaData,
            TableModel model, String schema) throws Exception {

        List<FieldModel> fields = new LinkedList<FieldModel>();
        model.setFields(fields);
        // Cleared first so a table without a primary key never keeps one from an earlier fill.
        model.setPkField(null);

        // Holds the key column names lower-cased, matched below against the lower-cased column
        // name, so case differences between the two metadata calls don't matter.
        Set<String> pks = getPrimaryKeys(metaData, model.getTableName(), schema);
        ResultSet rs = metaData.getColumns(null, schema, model.getTableName(), null);

        // not every driver reports IS_AUTOINCREMENT, so collect the available column names first
        Set<String> columns = new HashSet<String>();
        ResultSetMetaData rsMetaData = rs.getMetaData();
        for(int i = 1; i <= rsMetaData.getColumnCount(); i++){
        	columns.add(rsMetaData.getColumnName(i));
        }
        while (rs.next()) {

            FieldModel field = new FieldModel();
            fields.add(field);

            field.setColumnName(rs.getString("COLUMN_NAME"));
            field.setColumnType(rs.getString("TYPE_NAME"));
            field.setColumnRemark(rs.getString("REMARKS"));
            // A null or empty remark is stored as "" so later code never sees null here.
            if (StringUtils.isEmpty(field.getColumnRemark())) {
                field.setColumnRemark("");
            }
            field.setColumnLength(rs.getInt("COLUMN_SIZE"));
            // Only "YES", in any case, counts as nullable. "NO" and the empty answer for unknown
            // both give false.
            field.setIsNullable(rs.getString("IS_NULLABLE").equalsIgnoreCase("YES"));

            // With a composite key every key column gets isPk true, but pkField ends as the last
            // key column in column order.
            if (pks.contains(field.getColumnName().toLowerCase())) {
                field.setIsPk(true);
                model.setPkField(field);
            } else {
                field.setIsPk(false);
            }

            // COLUMN_SIZE and DECIMAL_DIGITS choose between Integer, Long and Double for numeric
            // columns. For example, DECIMAL with 12 digits and no scale gives Long.
            String t = dataTypeToJavaType(rs.getInt("DATA_TYPE"),
                                field.getColumnLength(), rs.getInt("DECIMAL_DIGITS"));
            field.setFieldType(t);

            // When the driver lacks the IS_AUTOINCREMENT column, every field is treated as not
            // auto-increment.
            if(columns.contains("IS_AUTOINCREMENT")){
                field.setIsAutoincrement(rs.getString("IS_AUTOINCREMENT")
                        .equalsIgnoreCase("YES"));
            }
            else{
                field.setIsAutoincrement(false);
            }

            t = StringUtils.toPascalCase(field.getColumnName(), false);
            field.setFieldName(t);

            // The accessor names are built from the title-cased field name, so both start with a
            // capital after "set" or "get".
            t = new String(StringUtils.toTitleCase(t.toCharArray()));
            field.setSetterMethod("set" + t);
            field.setGetterMethod("get" + t);
        }

        rs.close();
    }

    /**
     * Builds a model from the result columns of an arbitrary query instead of a table. No field is
     * a primary key or auto-increment, and the model has no table name.
     */
    public static TableModel getTableModelFromQuery(String sql) throws Exception {

        // Named parameters become null and dynamic sections are removed. The query is wrapped to
        // return no rows, so running it only yields the result-set metadata.
        sql = QueryUtils.toRunableSQL(sql);

        Connection conn = null;
        ResultSet rs = null;

        try {
            conn = openConnection();

            TableModel model = new TableModel();
            List<FieldModel> fields = new LinkedList<FieldModel>();
            model.setFields(fields);

            PreparedStatement stmt = conn.prepareStatement(sql);

            rs = stmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();

            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                FieldModel field = new FieldModel();

                fields.add(field);
                field.setIsPk(false);
                field.setColumnName(metaData.getColumnName(i));
                field.setColumnType(metaData.getColumnTypeName(i));
                // Display size minus one is used as the column length.
                field.setColumnLength(metaData.getColumnDisplaySize(i) - 1);
                // The column label is used as the remark, so an alias such as "name AS
                // customer_name" fills the remark with customer_name.
                field.setColumnRemark(metaData.getColumnLabel(i));
                // Treats columnNullableUnknown as nullable. Only columnNoNulls counts as not
                // nullable.
                field.setIsNullable(metaData.isNullable(i) != ResultSetMetaData.columnNoNulls);
                field.setIsAutoincrement(false);

                String t = dataTypeToJavaType(metaData.getColumnType(i),
                        field.getColumnLength(), metaData.getScale(i));
                field.setFieldType(t);

                t = StringUtils.toPascalCase(field.getColumnName(), false);
                field.setFieldName(t);

                t = new String(StringUtils.toTitleCase(t.toCharArray()));
                field.setSetterMethod("set" + t);
                field.setGetterMethod("get" + t);
            }

            return model;

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Maps a java.sql.Types code to a Java class name. Integer and whole-number decimal columns
     * with size 11 or less map to Integer, and larger ones to Long. For example, NUMERIC(10,0)
     * gives Integer, NUMERIC(19,0) gives Long and DECIMAL(10,2) gives Double. Floating-point
     * columns always map to Double. Any unlisted type maps to String.
     */
    public static String dataTypeToJavaType(int dataType, int colSize, int decDigits) {

        switch (dataType) {
        case Types.BINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return "byte[]";

        case Types.BIT:
        case Types.TINYINT:
            return Byte.class.getName();

        case Types.BIGINT:
        case Types.INTEGER:
            return colSize <= 11 ? Integer.class.getName()
                    : Long.class.getName();

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return Date.class.getName();

        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
            return Double.class.getName();

        case Types.DECIMAL:
        case Types.NUMERIC:
            if (decDigits <= 0) {
                return colSize <= 11 ? Integer.class.getName()
                        : Long.class.getName();
            }
            return Double.class.getName();
        }

        return String.class.getName();
    }

    /**
     * Gives the key column names of one table, lower-cased, for case-insensitive lookup. An empty
     * set means no primary key.
     */
    public static Set<String> getPrimaryKeys(DatabaseMetaData metaData,
            String tableName, String schema) throws SQLException {

        Set<String> result = new HashSet<String>();

        ResultSet rs = metaData.getPrimaryKeys(null, schema, tableName);

        while (rs.next()) {
            result.add(rs.getString("COLUMN_NAME").toLowerCase());
        }

        rs.close();

        return result;
    }
}
