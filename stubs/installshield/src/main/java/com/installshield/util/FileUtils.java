/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

import java.io.File;
import java.io.IOException;

/** File name helpers. */
public class FileUtils {
    /** Joins a directory and a name with one separator; an empty part gives the other. */
    public static String createFileName(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean sepAtEnd = dir.endsWith("/") || dir.endsWith("\\");
        boolean sepAtStart = name.startsWith("/") || name.startsWith("\\");
        if (sepAtEnd && sepAtStart) {
            return dir + name.substring(1);
        }
        return (sepAtEnd || sepAtStart) ? dir + name : dir + File.separator + name;
    }

    private static String tempDir = null;

    /** The wizard's temporary folder: the one the host set (-is:tempdir), else java.io.tmpdir. */
    public static String getTempDir() {
        return tempDir != null ? tempDir : System.getProperty("java.io.tmpdir");
    }

    public static void setTempDir(String dir) {
        tempDir = dir;
    }

    public static String canonizePath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }
}
