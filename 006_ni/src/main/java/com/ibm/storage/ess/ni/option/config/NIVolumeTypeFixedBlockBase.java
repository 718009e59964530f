/*
 * Single NIVolumeType option for a fixed block base volume; Option is its only instance.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fixed block base volume.
 */
public class NIVolumeTypeFixedBlockBase extends NIVolumeType
{
    public static final NIVolumeTypeFixedBlockBase Option = new NIVolumeTypeFixedBlockBase();

    private NIVolumeTypeFixedBlockBase()
    {
    }
}
