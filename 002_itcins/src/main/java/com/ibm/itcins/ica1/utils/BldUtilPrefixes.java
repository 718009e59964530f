package com.ibm.itcins.ica1.utils;

/**
 * The platform prefixes of the class variants that this installer kit holds (BldUtil bundles
 * and instantiates "pack.PREFIXClass" for each of them).
 */
public class BldUtilPrefixes {

    public BldUtilPrefixes() {
    }

    public String[] getAvailablePrefixes() {
        return new String[] { "", "W32", "LINUX", "UNIX" };
    }
}
