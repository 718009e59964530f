/*
 * Single NIDeviceType option marking an LSS of CKD devices, reached through Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * CKD devices.
 */
public class NIDeviceTypeCKD extends NIDeviceType
{
    public static final NIDeviceTypeCKD Option = new NIDeviceTypeCKD();

    private NIDeviceTypeCKD()
    {
    }
}
