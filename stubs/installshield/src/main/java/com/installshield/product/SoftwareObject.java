/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/** Something installed or to install, as the product tree and the registry (VPD) know it. */
public interface SoftwareObject {
    int UNINSTALLED = 4;

    SoftwareObjectKey getKey();
    String getInstallLocation();
    String getUninstaller();
    SoftwareObjectKey[] getParents();
    String getDescription();
    String getDisplayName();
    int getInstallStatus();
}
