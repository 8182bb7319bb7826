/*
 * Locates Eclipse-style projects and their files relative to the working directory. Sibling
 * directories of the working directory that contain a .project file count as projects. Their names
 * are collected once into a static set that later calls reuse. The config search and file search
 * look inside the working directory itself when it is not a project, and otherwise in each sibling
 * project until something matches.
 */
package com.tortevan.eaf.hbmtool.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ProjectUtils {

	private static final String ProjectFlag = ".project";

	private static final String MavenFlag = "pom.xml";

	private static final List<String> SkipDirectorys = Arrays.asList("RemoteSystemsTempFiles", "Servers");

	private static final Set<String> Projects = new HashSet<String>();

	/**
	 * Captured once at class load, so a later change of user.dir is not seen.
	 */
	private static final File CurrentDir = new File(System.getProperty("user.dir"));

	public static File getCurrent() {
	    return CurrentDir;
	}

	public static File getProjectRoot() {
		return CurrentDir.getParentFile();
	}

	public static Boolean isMavenProject(final File project) {
		final File flag = new File(project, MavenFlag);
		return (flag.exists() && flag.isFile());
	}

	/**
	 * Gives the source root of a known project: src, or src/main/java when the project has a
	 * pom.xml. A name that is not a known project is treated as a path and returned unchanged.
	 */
	public static File getSourceFolder(final String projectName) {
		if (getProjects().contains(projectName)) {
			final File project = new File(getProjectRoot(), projectName);
			String source = "src";
			if(isMavenProject(project)){
			    source += File.separatorChar + "main"
			            + File.separatorChar + "java";
			}
			return new File(project,source);
		}
		return new File(projectName);
	}

	public static Boolean isProjectDir(final File projectDir) {
		final File flag = new File(projectDir, ProjectFlag);
		return (flag.exists() && flag.isFile());
	}

	/**
	 * Scans only while the cached set is empty. A root with no projects is rescanned on each call,
	 * and callers get the shared set itself.
	 */
	public static Set<String> getProjects() {
		if (Projects.size() > 0)
			return Projects;

		File[] dirs = getProjectRoot().listFiles(new FileFilter() {
			public boolean accept(File file) {
				// Hidden, dot-prefixed and listed tool directories are skipped before the .project
				// check.
				if (file.isHidden() ||
					!file.isDirectory() ||
					file.getName().startsWith(".") ||
					SkipDirectorys.contains(file.getName()))
					return false;
				return isProjectDir(file);
			}
		});

		for (File file : dirs) {
			Projects.add(file.getName());
		}

		return Projects;
	}

	/**
	 * Depth-first search that returns the first non-empty file whose name contains the pattern, in
	 * listing order. Files and directories whose names start with a dot, and their contents, are
	 * never searched.
	 */
	private static File getConfigFile(final File file, final String filePattern) {
		if (file == null || !file.exists() || file.isHidden()
				|| file.getName().charAt(0) == '.')
			return null;

		if (file.isFile() && file.length() > 0 && file.getName().contains(filePattern))
			return file;

		// an unreadable directory lists as null and is skipped
		final File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File cFile : children) {
				final File result = getConfigFile(cFile, filePattern);
				if (result != null)
					return result;
			}
		}

		return null;
	}

	/**
	 * Searches the project sets in HashSet order, so when several projects hold a match, which one
	 * is returned is not fixed.
	 */
	public static File getConfigFile(final String filePattern) {
		if(!isProjectDir(CurrentDir)){
			return getConfigFile(CurrentDir, filePattern);
		}

		final File projectRoot = getProjectRoot();
		for (final String project : getProjects()) {
			final File projectDir = new File(projectRoot, project);
			final File config = getConfigFile(projectDir, filePattern);
			if (config != null)
				return config;
		}

		return null;
	}

	/**
	 * Fills fileList from the first directory named folder, in any case, that holds files whose
	 * name contains the pattern. A folder with the right name but no matching files is searched
	 * further instead of stopping the search.
	 */
	private static void ensureFolderFiles(File dir, final String folder, final String filePattern, List<File> fileList){
		if(dir == null || dir.isFile() || dir.isHidden() || !dir.exists())
			return;

		if(dir.isDirectory() && dir.getName().equalsIgnoreCase(folder)){
			File[] files = dir.listFiles(new FileFilter(){
				public boolean accept(File file) {
					return file.isFile() && file.getName().contains(filePattern);
				}});

			if(files != null && files.length > 0){
				fileList.addAll(Arrays.asList(files));
				return;
			}
		}

		// an unreadable directory lists as null and is skipped
		File[] children = dir.listFiles();
		if(children == null)
			return;

		// stop at the first folder that yields matching files
		for(File file : children){
			if(file.isDirectory() && !file.isHidden()){
				ensureFolderFiles(file, folder, filePattern, fileList);
				if(fileList.size() > 0)
					return;
			}
		}
	}

	/**
	 * Returns an empty list, never null, when no matching folder is found.
	 */
	public static List<File> getProjectFiles(final String folder, final String filePattern) {

		final List<File> fileList = new ArrayList<File>();
		if(!isProjectDir(CurrentDir)){
			ensureFolderFiles(CurrentDir, folder, filePattern, fileList);
			return fileList;
		}

		final File projectRoot = getProjectRoot();
		for (final String project : getProjects()) {
			final File projectDir = new File(projectRoot, project);
			ensureFolderFiles(projectDir, folder, filePattern, fileList);
			if(fileList.size() > 0)
				break;
		}

		return fileList;
	}
}
