/*
 * Keeps user settings in a properties file in the user's home directory, loaded into one static
 * Properties object when the class initialises. The getters and setters only read and change that
 * in-memory copy, so a change is lost unless saveProfile is called afterwards. It stores the
 * current project, the package list, a most-recent-first project list and the JDBC settings that
 * DatabaseUtils tries before jdbc.properties.
 */
package com.tortevan.eaf.hbmtool.utils;

import com.tortevan.eaf.hbmtool.db.JdbcConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class ProfileUtils {

    private static final String ProfileName = ".Eaf-Hbmtool";

    private static final Properties profile = new Properties();

    static {
        loadProfile();
    }

    /**
     * An empty profile file is created on first use, so loading and saving always have a file to
     * open.
     */
    private static File getProfileFile() throws Exception {
        File file = new File(System.getProperty("user.home"), ProfileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Any failure is printed and leaves the profile empty, so every getter then behaves as if
     * nothing had been saved.
     */
    private static void loadProfile() {
        FileInputStream is = null;
        try {
            File file = getProfileFile();
            is = new FileInputStream(file);
            profile.load(is);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void saveProfile() {
        FileOutputStream os = null;
        try {
            File file = getProfileFile();
            os = new FileOutputStream(file);
            profile.store(os, "Eaf-HbmTool properties");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static String getProject() {
        return profile.getProperty("project");
    }

    /**
     * Splits the stored comma-joined list, so "a,b" gives ["a","b"]; a missing or empty value
     * gives an empty array, not null.
     */
    public static String[] getPackages() {
        String pkgs = profile.getProperty("packages");
        if(StringUtils.isEmpty(pkgs))
        	return new String[0];
        return  pkgs.split(",");
    }

    public static String[] getProjects() {
    	String projects = profile.getProperty("projects");
    	if(StringUtils.isEmpty(projects))
        	return new String[0];
        return  projects.split(",");
    }

    public static void setProject(String project) {
        // A null project is stored as "", because Properties cannot hold null values.
        profile.setProperty("project", project == null ? "" : project);
    }

    public static void setPackages(Object[] pkgs) {
    	String packages = StringUtils.join(pkgs,",",0,pkgs.length);
    	profile.setProperty("packages", packages);
    }

    /**
     * Moves the given project to the front of the recent list, keeping one copy of it. For
     * example, with "x,y,z" stored, setProjects("y") stores "y,x,z", and a new "w" gives
     * "w,x,y,z".
     */
    public static void setProjects(String project) {
        final String[] projectArray = getProjects();
        final List<String> projectList = new LinkedList<String>();
        for(String prj : projectArray)
        	projectList.add(prj);

        // move the given project to the front of the recent list
        if(projectList.contains(project))
        	projectList.remove(project);
        projectList.add(0, project);

        final String projects = StringUtils.join(projectList.toArray(),",",0,projectList.size());
    	profile.setProperty("projects", projects);
    }

    /**
     * Returns null, not a partial model, when driver or url is empty. The caller then falls back
     * to the config file.
     */
    public static JdbcConfigModel getJdbcConfigInfo() {

        JdbcConfigModel model = new JdbcConfigModel();
        model.setDriver(profile.getProperty("driver"));
        model.setPassword(profile.getProperty("password"));
        model.setUserName(profile.getProperty("username"));
        model.setUrl(profile.getProperty("url"));

        if(StringUtils.isEmpty(model.getDriver()) || StringUtils.isEmpty(model.getUrl()))
        	return null;

        return model;
    }

    /**
     * Every value in the model must be non-null, because Properties rejects null keys and values.
     */
    public static void setJdbcConfigInfo(JdbcConfigModel model) {
    	 profile.setProperty("driver", model.getDriver());
         profile.setProperty("password", model.getPassword());
         profile.setProperty("username", model.getUserName());
         profile.setProperty("url", model.getUrl());
    }
}
