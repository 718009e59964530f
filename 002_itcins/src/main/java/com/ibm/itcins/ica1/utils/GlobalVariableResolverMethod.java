package com.ibm.itcins.ica1.utils;

import com.installshield.util.StringResolverMethod;
import com.installshield.wizard.Wizard;

/**
 * Resolves $GLOBAL(name) in the wizard's strings to the wizard value of the name (a string array
 * joined with dots).
 */
public class GlobalVariableResolverMethod implements StringResolverMethod {

    private Wizard wizard;

    public GlobalVariableResolverMethod(Wizard wizard) {
        this.wizard = wizard;
    }

    public String getName() {
        return "GLOBAL";
    }

    public String evaluate(String arg) {
        Object value = wizard.getServices().getValue(arg);
        if (value instanceof Object[]) {
            return ICAStringUtils.arrayToString((Object[]) value, ".");
        }
        return value == null ? null : value.toString();
    }
}
