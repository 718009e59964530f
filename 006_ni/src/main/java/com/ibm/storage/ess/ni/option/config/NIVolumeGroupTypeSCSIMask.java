package com.ibm.storage.ess.ni.option.config;

/**
 * SCSI volume group of 512-byte block volumes, addressed by mask.
 */
public class NIVolumeGroupTypeSCSIMask extends NIVolumeGroupType
{
    /**
     * The sole instance; the private constructor stops any other from being made.
     */
    public static final NIVolumeGroupTypeSCSIMask Option = new NIVolumeGroupTypeSCSIMask();

    private NIVolumeGroupTypeSCSIMask()
    {
    }
}
