package com.ibm.itcins.ica1.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Makes backup copies of files.
 */
public class BackupFile {

    /** Backup named file.bak, or file.bak1, file.bak2, ... when that exists. */
    public static final int MODE_NUMBERED = 2;

    /**
     * Copies the file to a backup that does not exist yet; the file itself stays.
     *
     * @param fileName the file
     * @param backupDir the folder of the backup, or null for the folder of the file
     * @param mode MODE_NUMBERED; any other mode overwrites file.bak
     * @return the path of the backup
     * @exception IOException the file cannot be copied
     */
    public static String makeABackup(String fileName, String backupDir, int mode) throws IOException {
        File file = new File(fileName);
        File dir = backupDir != null ? new File(backupDir) : file.getAbsoluteFile().getParentFile();
        File backup = new File(dir, file.getName() + ".bak");
        for (int n = 1; mode == MODE_NUMBERED && backup.exists(); n++) {
            backup = new File(dir, file.getName() + ".bak" + n);
        }
        dir.mkdirs();
        Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES);
        return backup.getPath();
    }
}
