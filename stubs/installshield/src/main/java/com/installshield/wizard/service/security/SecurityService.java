/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.AbstractServiceImplementor;

import java.io.File;

/** Who runs the installer. */
public class SecurityService extends AbstractServiceImplementor {
    /** True for root on Unix (user name root), for an administrator on Windows. */
    public boolean isCurrentUserAdmin() {
        if (System.getProperty("os.name", "").toUpperCase().startsWith("WINDOWS")) {
            return new File(System.getenv("SystemRoot") + "\\System32\\config\\systemprofile").canRead();
        }
        return "root".equals(System.getProperty("user.name"));
    }
}
