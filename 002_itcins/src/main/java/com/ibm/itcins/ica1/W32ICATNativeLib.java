package com.ibm.itcins.ica1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Checks whether a file is in use by another process, in Java alone: on Windows a file that
 * another process holds open cannot be locked; elsewhere the open files of the processes are
 * listed under /proc.
 */
public class W32ICATNativeLib {

    public W32ICATNativeLib() {
    }

    public boolean checkFileInUse(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        if (System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS")) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    FileLock lock = raf.getChannel().tryLock();
                    if (lock == null) {
                        return true;
                    }
                    lock.release();
                    return false;
                } finally {
                    raf.close();
                }
            } catch (IOException e) {
                return true;
            }
        }
        return isOpenInProc(file);
    }

    private static boolean isOpenInProc(File file) {
        File[] procs = new File("/proc").listFiles();
        String self;
        String target;
        try {
            self = new File("/proc/self").getCanonicalPath();
            target = file.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }
        for (int i = 0; procs != null && i < procs.length; i++) {
            if (procs[i].getPath().equals(self)) {
                continue;
            }
            File[] fds = new File(procs[i], "fd").listFiles();
            for (int k = 0; fds != null && k < fds.length; k++) {
                try {
                    if (fds[k].getCanonicalPath().equals(target)) {
                        return true;
                    }
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
