/*
 * Single increment query option adding out-of-sync bitmap status; validate places no restriction
 * on it.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Include the out-of-sync bitmap status.
 */
public class NIXDCQueryIncrOOSBitmap extends NIXDCQueryIncr
{
    public static final NIXDCQueryIncrOOSBitmap Option = new NIXDCQueryIncrOOSBitmap();

    private NIXDCQueryIncrOOSBitmap()
    {
    }
}
