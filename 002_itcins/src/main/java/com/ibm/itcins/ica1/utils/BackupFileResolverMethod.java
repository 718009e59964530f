package com.ibm.itcins.ica1.utils;

import com.ibm.itcins.ica2.ICAInstConst;
import com.installshield.util.FileUtils;
import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.Wizard;

/**
 * Resolves $BACKUP(name) in the wizard's strings to the path of the file in the backup folder
 * (backupLocation) under the product's install location.
 */
public class BackupFileResolverMethod implements StringResolverMethod {

    private Wizard wizard;

    public BackupFileResolverMethod(Wizard wizard) {
        this.wizard = wizard;
    }

    public String getName() {
        return "BACKUP";
    }

    public String evaluate(String arg) {
        String dir = FileUtils.createFileName(wizard.getServices().resolveString("$P(absoluteInstallLocation)"),
                ICAInstConst.instantiate().getString("backupLocation"));
        return FileUtils.createFileName(dir, arg);
    }
}
