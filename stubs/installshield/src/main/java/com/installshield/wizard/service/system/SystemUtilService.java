/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.AbstractServiceImplementor;

import java.util.HashMap;
import java.util.Map;

/** Environment variables and system state; variables set here overlay the process environment. */
public class SystemUtilService extends AbstractServiceImplementor {
    private final Map overlay = new HashMap();
    private boolean rebootRequired;

    public String getEnvironmentVariable(String name) {
        String value = (String) overlay.get(name);
        return value != null ? value : System.getenv(name);
    }

    public String getRawEnvironmentVariable(String name, int scope) {
        return getEnvironmentVariable(name);
    }

    public void setEnvironmentVariable(String name, String value) {
        overlay.put(name, value);
    }

    /** Adds value to the variable, separated by separator. */
    public void appendEnvironmentVariable(String name, String value, String separator, int scope) {
        String old = getEnvironmentVariable(name);
        overlay.put(name, old == null || old.length() == 0 ? value : old + separator + value);
    }

    public String getOSServiceLevel() {
        return System.getProperty("os.version");
    }

    public void setRebootRequired(boolean rebootRequired) {
        this.rebootRequired = rebootRequired;
    }

    public boolean isRebootRequired() {
        return rebootRequired;
    }
}
