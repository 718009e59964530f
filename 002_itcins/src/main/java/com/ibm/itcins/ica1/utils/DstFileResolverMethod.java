package com.ibm.itcins.ica1.utils;

import com.installshield.util.FileUtils;
import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.Wizard;

/**
 * Resolves $DST(name) in the wizard's strings to the path of the file under the product's install
 * location.
 */
public class DstFileResolverMethod implements StringResolverMethod {

    private Wizard wizard;

    public DstFileResolverMethod(Wizard wizard) {
        this.wizard = wizard;
    }

    public String getName() {
        return "DST";
    }

    public String evaluate(String arg) {
        return FileUtils.createFileName(wizard.getServices().resolveString("$P(absoluteInstallLocation)"), arg);
    }
}
