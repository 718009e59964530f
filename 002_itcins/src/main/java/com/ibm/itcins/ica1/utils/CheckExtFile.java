package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Compares a file of the kit with the file installed from it.
 */
public class CheckExtFile {

    /** The kit file exists. */
    public static final int KIT_EXISTS = 0x01;
    /** The kit file exists and the installed file does not. */
    public static final int DST_MISSING = 0x02;
    /** The installed file exists. */
    public static final int DST_EXISTS = 0x10;
    /** Both exist and differ. */
    public static final int DIFFERENT = 0x20;

    public static int checkFilesPresent(String kitFile, String dstFile) throws IOException {
        return checkFilesPresent(kitFile, dstFile, false);
    }

    /**
     * Returns the bits above. (result &amp; 0x22) != 0 means the kit file must replace the
     * installed one.
     *
     * @param compareContent true to compare the bytes, false to compare size and time
     * @exception IOException a file cannot be read
     */
    public static int checkFilesPresent(String kitFile, String dstFile, boolean compareContent) throws IOException {
        File kit = new File(kitFile);
        File dst = new File(dstFile);
        int rez = 0;
        if (kit.isFile()) {
            rez |= KIT_EXISTS;
        }
        if (dst.isFile()) {
            rez |= DST_EXISTS;
        }
        if (rez == KIT_EXISTS) {
            rez |= DST_MISSING;
        } else if (rez == (KIT_EXISTS | DST_EXISTS)) {
            boolean same = compareContent
                    ? Arrays.equals(Files.readAllBytes(kit.toPath()), Files.readAllBytes(dst.toPath()))
                    : kit.length() == dst.length() && kit.lastModified() == dst.lastModified();
            if (!same) {
                rez |= DIFFERENT;
            }
        }
        return rez;
    }
}
