package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The marker file of an install that was interrupted: a properties file (for example
 * LastInstallPath) at the path of the wizard value ResumeFile.
 */
public class ICAResume {

    private static File getFile() {
        String name = ICAInstGlobals.getString("ResumeFile", "");
        return name.length() == 0 ? null : new File(name);
    }

    public static boolean exists() {
        File f = getFile();
        return f != null && f.isFile();
    }

    /**
     * Returns the value of the key in the resume file, or dflt if the key is not there.
     *
     * @exception IOException the file cannot be read
     */
    public static String getCfg(String key, String dflt) throws IOException {
        File f = getFile();
        if (f == null) {
            throw new IOException("ResumeFile is not set");
        }
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p.getProperty(key, dflt);
    }

    public static void deleteFile() throws IOException {
        File f = getFile();
        if (f != null && f.exists() && !f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }
}
