package com.tortevan.eaf.hbmtool.utils;

import java.io.File;

/**
 * Text helpers for names, paths and template bodies.
 */
public abstract class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Joins the words split at '_' and spaces, each word title-cased; the first word is
     * lower-cased at its start unless upperFirst. A name written all in capitals is lowered
     * first, while a mixed-case one keeps its inner capitals: "USER_NAME" and "user_name" give
     * "UserName" or "userName", "userId" stays "userId".
     */
    public static String toPascalCase(String value, boolean upperFirst) {
        // Only a name with no lower-case letters is lowered, so "userId" keeps its inner capital.
        if (value.equals(value.toUpperCase())) {
            value = value.toLowerCase();
        }

        StringBuilder result = new StringBuilder();
        // A run of '_' and spaces counts as one separator. A leading separator yields an empty
        // first word, which is skipped: "_a_b" gives "AB".
        for (String word : value.split("[_ ]+")) {
            if (word.length() > 0) {
                result.append(toTitleCase(word.toCharArray()));
            }
        }

        // Empty or all-separator input gives empty text, with no first letter to lower.
        if (!upperFirst && result.length() > 0) {
            result.setCharAt(0, Character.toLowerCase(result.charAt(0)));
        }
        return result.toString();
    }

    public static char[] toTitleCase(char[] chars) {
        if (chars.length > 0) {
            // Changes the array in place and returns that same array.
            chars[0] = Character.toUpperCase(chars[0]);
        }
        return chars;
    }

    public static String tabTo4Space(String value) {
        // Each tab becomes exactly four spaces, whatever its column.
        return value.replace("\t", "    ");
    }

    /**
     * Joins items start to end - 1; a null item gives empty text.
     */
    public static String join(Object[] items, String separator, int start, int end) {
        StringBuilder result = new StringBuilder();
        // end is exclusive, and start >= end gives empty text: join({"a", null, "c"}, ",", 0, 3)
        // gives "a,,c".
        for (int i = start; i < end; i++) {
            if (i > start) {
                result.append(separator);
            }
            if (items[i] != null) {
                result.append(items[i]);
            }
        }
        return result.toString();
    }

    public static String pkgNameToPath(String pkgName) {
        // "com.shop" gives "com/shop" on Unix.
        return pkgName.replace('.', File.separatorChar);
    }

    /**
     * A rendered output name as a path below the package folder.
     */
    public static String fileToRelativePath(String fileName) {
        // Both slash kinds become the platform separator: " /a\b.java " gives "a/b.java" on Unix.
        String path = fileName.trim().replace('/', File.separatorChar).replace('\\', File.separatorChar);
        // Leading separators are dropped so the name cannot read as an absolute path.
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Strips the given characters from both ends.
     */
    public static String trim(String value, char... chars) {
        // The characters form a set; order and repeats do not matter.
        String set = new String(chars);
        int start = 0;
        int end = value.length();
        // The second loop stops at start, so the ends never cross; trim("--a-", '-') gives "a",
        // and "---" gives "".
        while (start < end && set.indexOf(value.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && set.indexOf(value.charAt(end - 1)) >= 0) {
            end--;
        }
        return value.substring(start, end);
    }
}
