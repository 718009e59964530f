/*
 * Single NIVolumeType option for a CKD base volume; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * CKD base volume.
 */
public class NIVolumeTypeCKDBase extends NIVolumeType
{
    public static final NIVolumeTypeCKDBase Option = new NIVolumeTypeCKDBase();

    private NIVolumeTypeCKDBase()
    {
    }
}
