/*
 * Carries the four JDBC settings, namely driver class, URL, user name and password, as plain
 * fields with getters and setters and no checks; the tests fill it for in-memory H2 databases and
 * pass it to DatabaseUtils and ProfileUtils.
 */
package com.tortevan.eaf.hbmtool.db;

/**
 * JDBC connection settings, from the JDBC Config dialog, the profile or jdbc.properties.
 */
public class JdbcConfigModel {
    private String driver;
    private String url;
    private String userName;
    /**
     * Held as plain text; the H2 tests use an empty password.
     */
    private String password;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
