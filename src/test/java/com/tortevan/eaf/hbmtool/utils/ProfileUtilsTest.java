/*
 * Checks how JDBC settings are read from a jdbc.properties file, kept in or dropped from the
 * profile, and turned into a live connection, as well as the order of the recent-projects list and
 * how the profile is saved. The ProfileUtils calls are static, so these tests share one profile
 * state, and the last one writes it to .Eaf-Hbmtool in the user's home folder.
 */
package com.tortevan.eaf.hbmtool.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortevan.eaf.hbmtool.db.JdbcConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Properties;

import org.junit.Test;

public class ProfileUtilsTest {

    /**
     * Builds H2 settings; each test passes its own URL so it gets its own in-memory database, and
     * an empty URL makes the config incomplete.
     */
    private static JdbcConfigModel h2(String url) {
        JdbcConfigModel model = new JdbcConfigModel();
        model.setDriver("org.h2.Driver");
        model.setUrl(url);
        model.setUserName("sa");
        model.setPassword("");
        return model;
    }

    @Test
    public void parseConfigReadsJdbcProperties() throws Exception {
        File file = File.createTempFile("jdbc", ".properties");
        file.deleteOnExit();
        FileOutputStream os = new FileOutputStream(file);
        // Keys carry the jdbc. prefix that parseConfig reads.
        os.write(("jdbc.driver=org.h2.Driver\njdbc.url=jdbc:h2:mem:cfg\n"
                + "jdbc.username=sa\njdbc.password=pw\n").getBytes("utf-8"));
        os.close();

        JdbcConfigModel model = DatabaseUtils.parseConfig(file);

        assertEquals("org.h2.Driver", model.getDriver());
        assertEquals("jdbc:h2:mem:cfg", model.getUrl());
        assertEquals("sa", model.getUserName());
        assertEquals("pw", model.getPassword());
    }

    @Test
    public void jdbcConfigIsKeptInTheProfileOnlyWithDriverAndUrl() throws Exception {
        ProfileUtils.setJdbcConfigInfo(h2("jdbc:h2:mem:profile"));
        JdbcConfigModel model = ProfileUtils.getJdbcConfigInfo();
        assertEquals("org.h2.Driver", model.getDriver());
        assertEquals("jdbc:h2:mem:profile", model.getUrl());
        assertEquals("sa", model.getUserName());

        // With an empty URL the stored config counts as absent, so the getter returns null.
        ProfileUtils.setJdbcConfigInfo(h2(""));
        assertNull(ProfileUtils.getJdbcConfigInfo());
    }

    @Test
    public void openConnectionConnectsWithTheSettings() throws Exception {
        Connection conn = DatabaseUtils.openConnection(h2("jdbc:h2:mem:open"));
        // H2 reports the login name upper-cased, so sa reads back as SA.
        assertEquals("SA", conn.getMetaData().getUserName());
        conn.close();
    }

    @Test
    public void setProjectsPutsTheLatestFirstOnce() {
        ProfileUtils.setProjects("/work/a");
        ProfileUtils.setProjects("/work/b");
        // Adding /work/a again moves it to the front rather than listing it twice.
        ProfileUtils.setProjects("/work/a");

        assertArrayEquals(new String[]{"/work/a", "/work/b"}, ProfileUtils.getProjects());
    }

    @Test
    public void saveProfileKeepsJdbcConfigWhenNoProjectIsChosen() throws Exception {
        ProfileUtils.setJdbcConfigInfo(h2("jdbc:h2:mem:saved"));
        // Even with no project chosen, saving still writes the JDBC settings, which are read back
        // below under the key url.
        ProfileUtils.setProject(null);
        ProfileUtils.saveProfile();

        Properties saved = new Properties();
        FileInputStream is = new FileInputStream(new File(System.getProperty("user.home"), ".Eaf-Hbmtool"));
        saved.load(is);
        is.close();
        assertEquals("jdbc:h2:mem:saved", saved.getProperty("url"));
    }
}
