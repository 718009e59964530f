/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.ZipFile;

/** Finds the class path entry that holds a class: a directory path or "jar!entry". */
public class ClassLocator {
    private final String classPath;

    public ClassLocator(String classPath) {
        this.classPath = classPath == null ? "" : classPath;
    }

    public String findClass(String className) {
        String entry = className.replace('.', '/') + ".class";
        StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator);
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            if (f.isDirectory()) {
                File c = new File(f, entry);
                if (c.isFile()) {
                    return c.getPath();
                }
            } else if (f.isFile()) {
                try {
                    ZipFile zip = new ZipFile(f);
                    try {
                        if (zip.getEntry(entry) != null) {
                            return f.getPath() + "!" + entry;
                        }
                    } finally {
                        zip.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
