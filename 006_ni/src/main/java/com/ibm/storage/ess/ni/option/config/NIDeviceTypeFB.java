/*
 * Single NIDeviceType option marking an LSS of fixed block devices, via Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block devices.
 */
public class NIDeviceTypeFB extends NIDeviceType
{
    public static final NIDeviceTypeFB Option = new NIDeviceTypeFB();

    private NIDeviceTypeFB()
    {
    }
}
