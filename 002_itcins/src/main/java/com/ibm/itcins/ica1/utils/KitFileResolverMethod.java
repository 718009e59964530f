package com.ibm.itcins.ica1.utils;

import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.Wizard;

/**
 * Resolves $KIT(name) in the wizard's strings to the path of the kit file (searched in the kit
 * directories, the alternative one first).
 */
public class KitFileResolverMethod implements StringResolverMethod {

    private Wizard wizard;

    public KitFileResolverMethod(Wizard wizard) {
        this.wizard = wizard;
    }

    public String getName() {
        return "KIT";
    }

    public String evaluate(String arg) {
        return ICAStringUtils.getSearchedFilePath(arg);
    }
}
